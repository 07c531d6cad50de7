/*
 * Builds a shareable invite image and sends it, or plain invite text, out through Android.
 * makeQrBitmap turns text into an ink-on-paper bitmap. renderInviteCard paints a fixed 1080x1400
 * card from top to bottom with a running baseline cursor, embeds that QR, and returns the bitmap.
 * The result goes to saveCardToGallery or shareCardImage, which both write it as PNG at quality
 * 100. One Paint is shared by drawText, drawRule and the inline drawing, so each step sets what it
 * needs, and strokes put the style back to FILL because drawText never sets it.
 */
package live.lifedice.app.ui

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.io.File
import java.io.FileOutputStream
import live.lifedice.app.data.L

/**
 * Card width in pixels; every centred element uses CARD_W / 2 = 540 as its x.
 */
private const val CARD_W = 1080

/**
 * Card height; the footer is placed from this edge rather than from the running cursor.
 */
private const val CARD_H = 1400

/**
 * ARGB colour literals exceed Int.MAX_VALUE and are therefore Long, so toInt() is needed to get a
 * colour Int.
 */
private const val PAPER = 0xFFFBF8F2.toInt()

private const val PAPER_DEEP = 0xFFF3EDE1.toInt()

private const val INK = 0xFF2B2620.toInt()

private const val INK_SOFT = 0xFF6B6254.toInt()

private const val INK_MUTE = 0xFF9A8E75.toInt()

private const val CINNABAR = 0xFFBE4433.toInt()

private const val GOLD = 0xFFB8874A.toInt()

/** zxing 生成 QR 位图(墨色模块/纸色底) */
fun makeQrBitmap(text: String, size: Int): Bitmap? {
    // Any exception while encoding or allocating yields null, and renderInviteCard then leaves the
    // QR frame empty.
    return try {
        // Level M correction, UTF-8 so non-ASCII text encodes, and a one-module quiet zone.
        val hints = mapOf(
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.MARGIN to 1
        )
        // The writer scales modules to the requested size x size, so matrix.get covers every
        // bitmap pixel.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // One reused row buffer is written with a single setPixels per row instead of one call per
        // pixel.
        val row = IntArray(size)
        for (y in 0 until size) {
            for (x in 0 until size) row[x] = if (matrix.get(x, y)) INK else PAPER
            bmp.setPixels(row, 0, size, 0, y, size, 1)
        }
        bmp
    } catch (e: Exception) {
        null
    }
}

/** android.graphics 手绘「画片」:暖纸背景 + gold 双描边 + "邀请函" 抬头 + 引导语 + QR + 邀请码 + wordmark 页脚 */
fun renderInviteCard(name: String, className: String?, code: String, en: Boolean): Bitmap {
    val bmp = Bitmap.createBitmap(CARD_W, CARD_H, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp)
    c.drawColor(PAPER_DEEP)
    val p = Paint(Paint.ANTI_ALIAS_FLAG)

    // A 48px margin on each side gives a card rect of 48..1032 by 48..1352.
    val cardL = 48f; val cardT = 48f
    val cardR = CARD_W - 48f; val cardB = CARD_H - 48f
    val cardRect = RectF(cardL, cardT, cardR, cardB)
    p.color = PAPER; p.style = Paint.Style.FILL
    c.drawRoundRect(cardRect, 60f, 60f, p)
    p.style = Paint.Style.STROKE; p.strokeWidth = 3f
    p.color = 0x8CB8874A.toInt() // GOLD, alpha 0x8C
    c.drawRoundRect(cardRect, 60f, 60f, p)
    val inset = 18f
    // An 18px inset gives the inner border 66..1014 by 66..1334.
    val innerRect = RectF(cardL + inset, cardT + inset, cardR - inset, cardB - inset)
    p.strokeWidth = 1.5f
    p.color = 0x55B8874A // GOLD, alpha 0x55
    c.drawRoundRect(innerRect, 46f, 46f, p)
    p.style = Paint.Style.FILL

    // curY is the baseline of the next line; each block advances it, so reordering blocks shifts
    // everything below.
    var curY = cardT + 120f
    val cx = CARD_W / 2f
    // CINNABAR, alpha 0xBF
    drawText(p, c, cx, if (en) "AN INVITATION" else "邀 请 函", curY, 32f, 0xBFBE4433.toInt(), true, if (en) 0.24f else 0.5f)
    curY += 40f
    drawRule(p, c, cx, curY, 220f)
    curY += 92f

    drawText(p, c, cx, name, curY, 60f, INK, true)
    // A null or empty class name skips both the line and its 46px gap.
    if (!className.isNullOrEmpty()) {
        curY += 46f
        drawText(p, c, cx, className, curY, 34f, INK_MUTE)
    }
    curY += 82f

    if (en) {
        drawText(p, c, cx, "Scan to open my chart —", curY, 37f, INK_SOFT)
        curY += 48f
        drawText(p, c, cx, "register and we're bonded.", curY, 37f, INK_SOFT)
    } else {
        drawText(p, c, cx, "扫码进来看看我俩的缘分", curY, 38f, INK_SOFT)
        curY += 50f
        drawText(p, c, cx, "注册即与我自动结绊", curY, 38f, INK_SOFT)
    }
    curY += 62f

    // QR
    val qrSize = 528
    // The code is inserted into the query string as given.
    val qr = makeQrBitmap("https://invite-card.example/?invite=$code&ch=qr", qrSize)
    val qrPad = 30f
    // Frame is 30px wider than the QR on each side: 540 - 264 - 30 = 246 to 834.
    val boxL = cx - qrSize / 2f - qrPad
    val boxT = curY
    val boxR = cx + qrSize / 2f + qrPad
    val boxB = curY + qrSize + qrPad * 2f
    val qrBox = RectF(boxL, boxT, boxR, boxB)
    p.color = PAPER; p.style = Paint.Style.FILL
    c.drawRoundRect(qrBox, 30f, 30f, p)
    p.style = Paint.Style.STROKE; p.strokeWidth = 3f
    p.color = 0x8CB8874A.toInt() // GOLD, alpha 0x8C
    c.drawRoundRect(qrBox, 30f, 30f, p)
    p.style = Paint.Style.FILL
    if (qr != null) c.drawBitmap(qr, cx - qrSize / 2f, curY + qrPad, null)
    // Chinese, no class name: curY runs 168, 208, 300, 382, 432, then 494 for the frame top; 494 +
    // 588 + 62 = 1144 is the code baseline.
    curY += qrSize + qrPad * 2f + 62f

    // invite code mono
    p.textAlign = Paint.Align.CENTER
    p.typeface = Typeface.DEFAULT
    p.textSize = 30f; p.letterSpacing = 0f; p.color = INK_MUTE
    val codeLabel = if (en) "invite code  " else "邀请码  "
    val codePart = code.uppercase()
    // Code width is measured at the 38px size and 0.16 spacing used to draw it.
    p.typeface = Typeface.MONOSPACE
    p.textSize = 38f; p.letterSpacing = 0.16f
    val codeW = p.measureText(codePart)
    p.typeface = Typeface.DEFAULT
    p.textSize = 30f; p.letterSpacing = 0f
    val labelW = p.measureText(codeLabel)
    val totalW = codeW + labelW
    // Label and code are centred together as one run of width labelW + codeW.
    val startX = cx - totalW / 2f
    // LEFT alignment makes x the start of each piece so they sit side by side.
    p.textAlign = Paint.Align.LEFT
    p.color = INK_MUTE
    c.drawText(codeLabel, startX, curY, p)
    p.typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
    p.textSize = 38f; p.letterSpacing = 0.16f
    p.color = CINNABAR
    c.drawText(codePart, startX + labelW, curY, p)
    p.typeface = Typeface.DEFAULT; p.letterSpacing = 0f

    // wordmark footer
    drawRule(p, c, cx, CARD_H - 140f, 300f)
    // Footer lines are placed from CARD_H, so they stay fixed however tall the content above is.
    drawText(p, c, cx, if (en) "LifeDice · roll your own card" else "LifeDice 人生一掷 · 掷一张你的", CARD_H - 94f, 31f, INK_SOFT, true)
    drawText(p, c, cx, "invite-card.example", CARD_H - 52f, 28f, INK_MUTE)

    return bmp
}

/**
 * Centres s on x with y as baseline; style is not set, so callers must leave the Paint in FILL.
 */
private fun drawText(p: Paint, c: Canvas, x: Float, s: String, y: Float, size: Float, color: Int, bold: Boolean = false, letterSpacing: Float = 0f) {
    p.color = color; p.textSize = size; p.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    p.letterSpacing = letterSpacing
    p.textAlign = Paint.Align.CENTER
    c.drawText(s, x, y, p)
}

private fun drawRule(p: Paint, c: Canvas, cx: Float, y: Float, width: Float) {
    // Draws a horizontal line of the given width centred on cx, then restores FILL for later text.
    p.color = 0x99B8874A.toInt(); p.strokeWidth = 2f; p.style = Paint.Style.STROKE // GOLD, alpha 0x99
    c.drawLine(cx - width / 2f, y, cx + width / 2f, y, p)
    p.style = Paint.Style.FILL
}

/** 存相册(Q+ 走 MediaStore,旧版写公共 Pictures 目录并通知媒体扫描);出错返回 false */
fun saveCardToGallery(ctx: Context, bmp: Bitmap, fileName: String): Boolean {
    return try {
        // From Q on, the image is inserted through MediaStore under Pictures/LifeDice without a
        // direct file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/LifeDice")
            }
            // A null insert result reports failure without writing.
            val uri = ctx.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            ctx.contentResolver.openOutputStream(uri)?.use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            true
        } else {
            // Before Q, the file is written directly into the public Pictures/LifeDice folder.
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LifeDice")
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, fileName)
            FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The broadcast asks the media scanner to index the new file so galleries show it.
            ctx.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            true
        }
    } catch (e: Exception) {
        false
    }
}

/** 分享图:存 cache → FileProvider → ACTION_SEND image/png */
fun shareCardImage(ctx: Context, bmp: Bitmap, text: String, title: String) {
    try {
        // A fixed file name means each share overwrites the previous image.
        val dir = File(ctx.cacheDir, "share"); if (!dir.exists()) dir.mkdirs()
        val file = File(dir, "lifedice-invite.png")
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // getUriForFile throws if the provider or path is not configured; the catch below swallows
        // it.
        val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, text)
            // Grants the receiving app read access to the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        ctx.startActivity(Intent.createChooser(send, title))
    } catch (e: Exception) {
        // 分享失败时静默忽略
    }
}

/** 邀请话术：邀请码 + 邀请链接。 */
fun inviteShareMessage(code: String): String {
    // The language comes from L.en, unlike renderInviteCard, which takes en as a parameter.
    val link = "https://share.example/?invite=$code"
    return if (L.en) "Roll your fate character on LifeDice with my invite code $code: $link"
    else "来人生一掷掷出你的命运角色,我的邀请码 $code:$link"
}

/** 分享文字:ACTION_SEND text/plain 经系统选择器。 */
fun shareText(ctx: Context, text: String, title: String) {
    try {
        // Wraps the text intent in the system chooser; any launch failure is swallowed.
        ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), title))
    } catch (e: Exception) {
        // 分享失败时静默忽略
    }
}
