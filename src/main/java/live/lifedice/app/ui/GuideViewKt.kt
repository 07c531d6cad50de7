package live.lifedice.app.ui

import live.lifedice.app.ui.theme.LD

val VOLS: List<GuideVol> = listOf(
    GuideVol("calendar", "壹", "I", "命运之轮", "Wheel of Fortune", 12, "月运势", "Months", "轮",
        LD.gold,
        "流年流月的起落 —— 何时进、何时守。",
        "The ebb and flow of your years — when to advance, when to hold.",
        "每月运势 · 宜做/慎做 · 好运色/方位/好运日",
        "Monthly outlook · do & avoid · lucky color/direction/days",
        listOf(
            MRedact("本月该抓什么", "本月你最该抓住的是", ""),
            MSkel("逐月宜做 · 慎做", 2),
            MRedact("好运色 · 方位 · 好运日", "本月你的好运色是", ""),
        ),
        listOf(
            MRedact("What to seize this month", "This month, your top move is", ""),
            MSkel("Monthly do's · don'ts", 2),
            MRedact("Lucky color · direction · days", "Your lucky color this month is", ""),
        ),
        ),
    GuideVol("prosperity", "贰", "II", "黄金圣殿", "The Golden Hall", 30, "年财业", "Years", "财",
        LD.dimWealth,
        "财之所聚、所散与所守 —— 你的黄金年份。",
        "Where your wealth gathers, scatters, and holds — your golden years.",
        "旺财·旺事业三星共振 · 你的黄金年份(财年/事业年)",
        "Wealth & career resonance · your golden years",
        listOf(
            MRedact("求财本命路径", "你最该走的求财路是", ""),
            MChart("未来十五年 财富 · 事业 曲线"),
            MRedact("你的黄金年份", "你的财运高峰落在", "年"),
        ),
        listOf(
            MRedact("Your wealth path", "The money road meant for you is", ""),
            MChart("15-year wealth · career curve"),
            MRedact("Your golden years", "Your wealth peak lands in", ""),
        ),
        ),
    GuideVol("love", "叁", "III", "姻缘卷", "The Love Scroll", 6, "维姻缘", "Facets", "缘",
        LD.cinnabar,
        "谁与你相生、相克、相守 —— 心之所归。",
        "Who nourishes, clashes, and stays — where the heart rests.",
        "配偶星画像 · 正缘年份 · 桃花日历 · 识缘避坑",
        "Spouse profile · fate years · peach calendar · find & avoid",
        listOf(
            MRedact("配偶星画像", "你的另一半最可能是", "的人"),
            MRedact("正缘年份时间轴", "你的正缘最可能出现在", "年"),
            MSkel("桃花日历 · 识缘避坑", 2),
        ),
        listOf(
            MRedact("Spouse profile", "Your other half is most likely someone", ""),
            MRedact("Fate-year timeline", "Your true match most likely arrives in", ""),
            MSkel("Peach-blossom calendar · find & avoid", 2),
        ),
        ),
    GuideVol("health", "肆", "IV", "生命之泉", "The Spring of Life", 30, "年健康", "Years", "泉",
        LD.jade,
        "身体的强处与隐患 —— 该养什么、防什么。",
        "Your body's strengths and hidden risks — what to nurture and guard.",
        "终生薄弱区 · 健康预警时间轴 · 调养处方",
        "Weak zones · alert timeline · your regimen",
        listOf(
            MRedact("终生薄弱区", "你这辈子最该护的是", ""),
            MRedact("健康预警时间轴", "要重点防护的是", "年前后"),
            MRedact("对症调养处方", "为你开的调养方向是", ""),
        ),
        listOf(
            MRedact("Lifelong weak spots", "What you most need to guard is", ""),
            MRedact("Health alert timeline", "The years to watch are around", ""),
            MRedact("Your regimen", "The regimen written for you is", ""),
        ),
        ),
    GuideVol("destiny", "伍", "V", "大运预言", "The Prophecy", 80, "年大运", "Years", "谶",
        LD.dimWisdom,
        "过去 / 当前 / 未来三段大运 —— 一句谶语。",
        "Past, present and future luck cycles — a single prophecy.",
        "过去/当前/未来三段大运 · 最旺十年 · 人生节点",
        "Past/now/next cycles · strongest decades · milestones",
        listOf(
            MRedact("当前这步大运", "你正走的这步大运是", ""),
            MSkel("三段大运剧本 · 宜忌 · 人生节点", 2),
            MRedact("你最旺的十年", "你这辈子最旺的十年在", "岁"),
        ),
        listOf(
            MRedact("Your current luck cycle", "The cycle you're walking now is", ""),
            MSkel("Three pillar scripts · do & avoid · milestones", 2),
            MRedact("Your strongest decade", "Your strongest decade falls at age", ""),
        ),
        ),
)

/**
 * A top-level set, so its contents last for the whole process and are shared by everything in this
 * file. Adding a string that is already present leaves it unchanged.
 */
private val sealSeen = mutableSetOf<String>()
