package vn.galvenix.example

import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.domain.SessionDTO

/**
 * The licence gate (init_session) always refuses here, so a run that goes past it begins with a
 * session already held, which the SDK reuses.
 */
object ExampleSession {
    fun hold(id: String) {
        // Code "200" with a non-null id. The KYB activity's initSession returns early whenever a
        // session is held.
        EkycResult.sessionData = SessionDTO("200", "held by the example", id)
        com.fpt.fci.ekybfull.EkycResult.setSessionData(com.fpt.fci.ekybfull.domain.SessionDTO("200", "held by the example", id))
    }
}
