/*
 * Draws a round avatar by building a drawable name from the class and sex, looking it up by name
 * at runtime, and painting it cropped over a circular background fill. If no drawable matches,
 * only the fill is shown.
 */
package live.lifedice.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import live.lifedice.app.ui.theme.LD

/**
 * 角色头像。按「职业 + 性别」取对应的 drawable（裁圆），渲染时不带滤镜。
 *
 * 资源命名 `av_{className}_{male|female}`，className 取 lowercase。
 * 找不到头像时只显示圆形底色。
 *
 * 本组件按 `sex == "female"` 二元分支处理，其它值一律当成 male。
 *
 * @param sizeDp 直径（dp）。
 */
@Composable
fun ClassAvatar(className: String?, sex: String?, sizeDp: Dp) {
    val context = LocalContext.current
    // The lookup result is cached per (className, sex) pair, so the name lookup runs again only
    // when either value changes. A result of 0 means no drawable.
    val resId = remember(className, sex) {
        // A null or empty class gives 0 without any lookup. For example, "Mage" with a null sex
        // resolves to av_mage_male.
        val cls = className?.lowercase()?.takeIf { it.isNotEmpty() } ?: return@remember 0
        val g = if (sex == "female") "female" else "male"
        val name = "av_${cls}_$g"
        // getIdentifier returns 0 when this package has no drawable with that name.
        context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    Box(
        modifier = Modifier
            .size(sizeDp)
            .clip(CircleShape)
            .background(LD.paperDeep),
        contentAlignment = Alignment.TopStart,
    ) {
        // 有头像才画图；缺头像时只留底色
        if (resId != 0) {
            // Crop scaling fills the whole square, and the circle clip trims off the corners.
            Image(
                painter = painterResource(resId),
                contentDescription = null,
                modifier = Modifier.size(sizeDp).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
