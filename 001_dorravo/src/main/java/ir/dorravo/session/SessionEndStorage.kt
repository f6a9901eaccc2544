package ir.dorravo.session

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.utils.Time
import java.util.concurrent.TimeUnit
import javax.inject.Inject

internal class SessionEndStorage
    @Inject
    constructor(
        metrixStorage: MetrixStorage,
    ) {
        // Defaults to time zero in milliseconds, so readers see zero until a session end has been
        // stored.
        private val lastSessionEndTimeStore =
            metrixStorage.storedObject(KEY_LAST_SESSION_END_TIME, Time(0, TimeUnit.MILLISECONDS), Time::class.java)

        /**
         * The time at which the last session ended.
         */
        var lastSessionEndTime: Time by lastSessionEndTimeStore

        private companion object {
            // Stored last session end time key
            const val KEY_LAST_SESSION_END_TIME = "last_session_end_time"
        }
    }
