/*
 * Adapts each of the five report types to one sealed view, so callers can read membership, teaser
 * and cold read the same way whatever the report, and a when over GData can cover every case
 * without an else.
 */
package live.lifedice.app.ui

import live.lifedice.app.data.CalendarReport
import live.lifedice.app.data.DestinyReport
import live.lifedice.app.data.GuideColdRead
import live.lifedice.app.data.HealthReport
import live.lifedice.app.data.LoveReport
import live.lifedice.app.data.ProsperityReport

/** 五份报告的统一视图:会员状态、预览摘要与冷读 */
sealed interface GData {
    /**
     * isMember is never null; teaser and cold come from the report and may be null.
     */
    val isMember: Boolean; val teaser: String?; val cold: GuideColdRead?
    data class Cal(val r: CalendarReport) : GData {
        // A null isMember flag is not equal to true, so a report with no flag counts as
        // non-member.
        override val isMember = r.isMember == true; override val teaser = r.previewTeaser; override val cold = r.coldRead
    }
    data class Des(val r: DestinyReport) : GData {
        override val isMember = r.isMember == true; override val teaser = r.previewTeaser; override val cold = r.coldRead
    }
    data class Hea(val r: HealthReport) : GData {
        override val isMember = r.isMember == true; override val teaser = r.previewTeaser; override val cold = r.coldRead
    }
    data class Lov(val r: LoveReport) : GData {
        override val isMember = r.isMember == true; override val teaser = r.previewTeaser; override val cold = r.coldRead
    }
    /**
     * Each case reads r once at construction, and data class equality compares only r.
     */
    data class Pros(val r: ProsperityReport) : GData {
        override val isMember = r.isMember == true; override val teaser = r.previewTeaser; override val cold = r.coldRead
    }
}
