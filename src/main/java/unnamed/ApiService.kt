/*
 * Declares the server calls for Retrofit: each is a suspending form-encoded POST to a path
 * relative to the client's base URL, sends every entry of its map as a form field in string form,
 * and has its body parsed into a BaseResponse whose data type differs per call. Non-2xx HTTP
 * answers and I/O failures are thrown from the suspend call rather than returned in the response.
 */
package unnamed

import com.cssq.base.net.BaseResponse
import com.telravio.privacy.repository.bean.CenterInfoBean
import com.telravio.privacy.repository.bean.DiaryInfoModel
import com.telravio.privacy.repository.bean.LoginInfoModel
import com.telravio.privacy.repository.bean.VipComboResult
import com.telravio.privacy.repository.bean.VipPayWechatBean
import com.telravio.privacy.repository.bean.VipPayZfbBean
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The app server's endpoints: form posts, answered with {code, msg, data}. */
interface ApiService {
    /**
     * Calls typed BaseResponse<Any>, this one among them, leave data untyped, so it arrives in
     * whatever shape the converter gives Any.
     */
    @FormUrlEncoded @POST("bindingMobile")
    suspend fun bindingMobile(@FieldMap map: HashMap<String, Any>): BaseResponse<Any>

    /**
     * The two purchase calls differ only in path and in the pay bean their data is parsed into.
     */
    @FormUrlEncoded @POST("buyVipAli")
    suspend fun buyVipAli(@FieldMap map: HashMap<String, Any>): BaseResponse<VipPayZfbBean>

    @FormUrlEncoded @POST("buyVipWechat")
    suspend fun buyVipWechat(@FieldMap map: HashMap<String, Any>): BaseResponse<VipPayWechatBean>

    @FormUrlEncoded @POST("addDiary")
    suspend fun addDiary(@FieldMap map: HashMap<String, Any>): BaseResponse<Any>

    @FormUrlEncoded @POST("centerInfo")
    suspend fun centerInfo(@FieldMap map: HashMap<String, Any>): BaseResponse<CenterInfoBean>

    /**
     * Answers with MobileStatusBean, whose one field is isBind.
     */
    @FormUrlEncoded @POST("checkMobileStatus")
    suspend fun checkMobileStatus(@FieldMap map: HashMap<String, Any>): BaseResponse<MobileStatusBean>

    @FormUrlEncoded @POST("checkMobileVerifyCode")
    suspend fun checkMobileVerifyCode(@FieldMap map: HashMap<String, Any>): BaseResponse<Any>

    @FormUrlEncoded @POST("updatePassword")
    suspend fun updatePassword(@FieldMap map: HashMap<String, Any>): BaseResponse<Any>

    @FormUrlEncoded @POST("deleteDiary")
    suspend fun deleteDiary(@FieldMap map: HashMap<String, Any>): BaseResponse<Any>

    /**
     * This and the next three calls answer with LoginInfoModel, the type
     * DeviceInfoHolder.saveLoginInfo keeps and whose token and tourist flag decide isLogin.
     */
    @FormUrlEncoded @POST("mobileCodeLogin")
    suspend fun mobileCodeLogin(@FieldMap map: HashMap<String, Any>): BaseResponse<LoginInfoModel>

    @FormUrlEncoded @POST("registerByMobile")
    suspend fun registerByMobile(@FieldMap map: HashMap<String, Any>): BaseResponse<LoginInfoModel>

    @FormUrlEncoded @POST("registerByWechat")
    suspend fun registerByWechat(@FieldMap map: HashMap<String, Any>): BaseResponse<LoginInfoModel>

    @FormUrlEncoded @POST("loginRegisterTourist")
    suspend fun loginRegisterTourist(@FieldMap map: HashMap<String, Any>): BaseResponse<LoginInfoModel>

    @FormUrlEncoded @POST("diaryList")
    suspend fun diaryList(@FieldMap map: HashMap<String, Any>): BaseResponse<DiaryInfoModel>

    @FormUrlEncoded @POST("sendMobileCode")
    suspend fun sendMobileCode(@FieldMap map: HashMap<String, Any>): BaseResponse<CenterInfoBean>

    @FormUrlEncoded @POST("sendVerifyCode")
    suspend fun sendVerifyCode(@FieldMap map: HashMap<String, Any>): BaseResponse<Any>

    @FormUrlEncoded @POST("unregister")
    suspend fun unregister(@FieldMap map: HashMap<String, Any>): BaseResponse<Any>

    @FormUrlEncoded @POST("vipList")
    suspend fun vipList(@FieldMap map: HashMap<String, Any>): BaseResponse<VipComboResult>

    @FormUrlEncoded @POST("feedback")
    suspend fun feedback(@FieldMap map: HashMap<String, Any>): BaseResponse<Any>
}
