/*
 * Forwards a caller-built parameter map to apiService endpoints through the inherited apiCall
 * helper, and returns each endpoint's typed Result. Diary, login, registration and unregister
 * calls first write deviceId, Build.MODEL and realChannel into the same map. These writes change
 * the caller's HashMap in place and replace any values already stored under those keys. The two
 * calls that clear an MMKV entry do so before reading the device id. Payment, profile, code,
 * feedback and VIP list calls send the map exactly as given.
 */
package unnamed

import android.os.Build
import com.cssq.base.base.BaseRepository
import com.cssq.base.net.Result
import com.cssq.base.util.LogUtil
import com.cssq.base.util.MMKVUtil
import com.telravio.privacy.repository.bean.CenterInfoBean
import com.telravio.privacy.repository.bean.DiaryInfoModel
import com.telravio.privacy.repository.bean.LoginInfoModel
import com.telravio.privacy.repository.bean.VipComboResult
import com.telravio.privacy.repository.bean.VipPayWechatBean
import com.telravio.privacy.repository.bean.VipPayZfbBean
import java.util.HashMap

class NetRepository : BaseRepository {

    suspend fun bindingMobile(map: HashMap<String, Any>): Result<Any> {
        return apiCall {
            apiService.bindingMobile(map)
        }
    }

    /**
     * Payment calls add no device fields. The result type depends on the channel: VipPayZfbBean
     * here and VipPayWechatBean for the WeChat call below.
     */
    suspend fun buyVipAli(map: HashMap<String, Any>): Result<VipPayZfbBean> {
        return apiCall {
            apiService.buyVipAli(map)
        }
    }

    suspend fun buyVipWechat(map: HashMap<String, Any>): Result<VipPayWechatBean> {
        return apiCall {
            apiService.buyVipWechat(map)
        }
    }

    suspend fun doAddDiary(map: HashMap<String, Any>): Result<Any> {
        // The device fields are written before apiCall, so they are part of the map handed to
        // apiService. Because the caller's map is modified, reusing it for a later request carries
        // these three keys along.
        map["deviceId"] = DeviceInfoHolder.deviceId()
        map["model"] =  Build.MODEL
        map["realChannel"] =  ChannelProvider.channel()
        return apiCall {
            apiService.addDiary(map)
        }
    }

    suspend fun doCenterCenterInfo(map: HashMap<String, Any>): Result<CenterInfoBean> {
        return apiCall {
            apiService.centerInfo(map)
        }
    }

    suspend fun doCenterCheckMobileStatus(map: HashMap<String, Any>): Result<MobileStatusBean> {
        return apiCall {
            apiService.checkMobileStatus(map)
        }
    }

    suspend fun doCenterCheckMobileVerifyCode(map: HashMap<String, Any>): Result<Any> {
        return apiCall {
            apiService.checkMobileVerifyCode(map)
        }
    }

    suspend fun doCenterUpdatePassword(map: HashMap<String, Any>): Result<Any> {
        return apiCall {
            apiService.updatePassword(map)
        }
    }

    suspend fun doDeleteDiary(map: HashMap<String, Any>): Result<Any> {
        map["deviceId"] = DeviceInfoHolder.deviceId()
        map["model"] =  Build.MODEL
        map["realChannel"] =  ChannelProvider.channel()
        // Logs the map after the three device fields are added, so the logged line shows the full
        // parameter set passed to deleteDiary.
        LogUtil.i("入参="+map)
        return apiCall {
            apiService.deleteDiary(map)
        }
    }

    suspend fun doMobileCodeLogin(map: HashMap<String, Any>): Result<LoginInfoModel> {
        // The stored DEVICES_ID_UUID entry is removed before DeviceInfoHolder.deviceId() is called
        // on the next line, so the id sent with this login is read only after that entry is gone.
        MMKVUtil.delete("DEVICES_ID_UUID")
        map["deviceId"] = DeviceInfoHolder.deviceId()
        map["model"] =  Build.MODEL
        map["realChannel"] =  ChannelProvider.channel()
        return apiCall {
            apiService.mobileCodeLogin(map)
        }
    }

    suspend fun doRegisterByMobile(map: HashMap<String, Any>): Result<LoginInfoModel> {
        map["deviceId"] = DeviceInfoHolder.deviceId()
        map["model"] =  Build.MODEL
        map["realChannel"] =  ChannelProvider.channel()
        return apiCall {
            apiService.registerByMobile(map)
        }
    }

    suspend fun doRegisterByWechat(map: HashMap<String, Any>): Result<LoginInfoModel> {
        map["deviceId"] = DeviceInfoHolder.deviceId()
        map["model"] =  Build.MODEL
        map["realChannel"] =  ChannelProvider.channel()
        return apiCall {
            apiService.registerByWechat(map)
        }
    }

    /**
     * Kotlin evaluates the default HashMap() on every call. A caller passing nothing therefore
     * gets a fresh map that holds only deviceId, model and realChannel.
     */
    suspend fun doRegisterTourist(map: HashMap<String, Any> = HashMap()): Result<LoginInfoModel> {
        MMKVUtil.delete("DEVICES_ID_UUID")
        map["deviceId"] = DeviceInfoHolder.deviceId()
        map["model"] =  Build.MODEL
        map["realChannel"] =  ChannelProvider.channel()
        return apiCall {
            apiService.loginRegisterTourist(map)
        }
    }

    suspend fun getDiaryList(map: HashMap<String, Any>): Result<DiaryInfoModel> {
        map["deviceId"] = DeviceInfoHolder.deviceId()
        map["model"] =  Build.MODEL
        map["realChannel"] =  ChannelProvider.channel()
        return apiCall {
            apiService.diaryList(map)
        }
    }

    /**
     * Unlike sendVerifyCode, which returns Result<Any>, this code request is typed as
     * CenterInfoBean.
     */
    suspend fun sendMobileCode(map: HashMap<String, Any>): Result<CenterInfoBean> {
        return apiCall {
            apiService.sendMobileCode(map)
        }
    }

    suspend fun sendVerifyCode(map: HashMap<String, Any>): Result<Any> {
        return apiCall {
            apiService.sendVerifyCode(map)
        }
    }

    suspend fun unregister(map: HashMap<String, Any>): Result<Any> {
        // Unregister carries the device fields like the diary and login calls. Other account calls
        // such as updatePassword and bindingMobile send only what the caller put in the map.
        map["deviceId"] = DeviceInfoHolder.deviceId()
        map["model"] =  Build.MODEL
        map["realChannel"] =  ChannelProvider.channel()
        return apiCall {
            apiService.unregister(map)
        }
    }

    suspend fun feedback(map: HashMap<String, Any>): Result<Any> {
        return apiCall {
            apiService.feedback(map)
        }
    }

    suspend fun vipList(map: HashMap<String, Any>): Result<VipComboResult> {
        return apiCall {
            apiService.vipList(map)
        }
    }

}
