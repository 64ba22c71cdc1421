/*
 * Adapts Huawei push services to the shared XmsPushDataService contract. It fetches a push token
 * for this app's id and reports it tagged as HMS, and it wraps incoming HMS message parcelables.
 */
package com.dalrera.android.services.platform.impl.hmsImpl

import android.content.Context
import android.os.Parcelable
import androidx.annotation.WorkerThread
import com.dalrera.android.services.platform.model.PushProvider
import com.dalrera.android.services.platform.interfaces.XmsPushDataService
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.push.RemoteMessage
import org.slf4j.LoggerFactory

internal class HmsPushDataServiceImpl(private val context: Context) : XmsPushDataService {
    companion object {
        private val LOGGER = LoggerFactory.getLogger(HmsPushDataServiceImpl::class.java)
    }

    /**
     * Copies the data map, collapse key, sender and message id from the HMS message into the
     * shared message type.
     */
    internal class HmsRemoteMessage(mRemoteMessage: RemoteMessage) :
        XmsPushDataService.RemoteMessage(mRemoteMessage.dataOfMap, mRemoteMessage.collapseKey, mRemoteMessage.from, mRemoteMessage.messageId)

    /**
     * Read once at construction from the context's AGConnect config.
     */
    private val appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id")

    /**
     * Obtained only on the first token request.
     */
    private val mHmsInstanceId: HmsInstanceId by lazy { HmsInstanceId.getInstance(context) }

    @WorkerThread
    override fun addOnCompleteListener(successListener: XmsPushDataService.OnSuccessListener) {
        try {
            // A blocking call, so this method must run off the main thread.
            val token = mHmsInstanceId.getToken(appId, "HCM")
            successListener.onSuccess(PushProvider.HMS, token)
        } catch (e: Exception) {
            // the listener is not notified when no token can be obtained
        }
    }

    /**
     * Any parcelable that is not an HMS RemoteMessage yields null.
     */
    override fun getXmsRemoteMessage(parcelable: Parcelable): XmsPushDataService.RemoteMessage? {
        return if (parcelable is RemoteMessage) {
            HmsRemoteMessage(parcelable)
        } else null
    }
}
