/*
 * Calls NetRepository's suspend methods inside runBlocking against the server that startServer
 * returns, and checks the Result values. JUnit makes a new instance for every test, so each test
 * starts its own server through the field initializer, and stop shuts it down afterwards.
 * Server-side helpers such as lastCode and markPaid supply the steps a client cannot finish by
 * itself.
 */
package com.telravio.privacy

import com.cssq.base.net.Result
import com.telravio.privacy.repository.bean.CenterInfoBean
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.DeviceInfoHolder
import unnamed.NetRepository

/** Round trips through the app's own NetRepository to the server stand-in, encryption included. */
@RunWith(RobolectricTestRunner::class)
class ServerTest {
    private val server = startServer()
    private val repository = NetRepository()

    @After
    fun stop() = server.stop()

    /**
     * Unwraps a success. On a Result.Error the cast throws, which fails the test.
     */
    private fun <T> data(result: Result<T>): T = (result as Result.Success).data

    @Test
    fun smsLoginChecksTheCodeAndLogsIn() = runBlocking {
        repository.sendVerifyCode(hashMapOf("mobile" to "13800000001"))
        // "000000" is rejected with the error message shown.
        val wrong = repository.doRegisterByMobile(hashMapOf("mobile" to "13800000001", "code" to "000000"))
        assertEquals("验证码错误", (wrong as Result.Error).msg)
        // Only the code the server recorded for this number logs in as a non-tourist user.
        val user = data(repository.doRegisterByMobile(hashMapOf("mobile" to "13800000001", "code" to server.lastCode("13800000001"))))
        assertFalse(user.tourist)
        DeviceInfoHolder.saveLoginInfo(user)
        assertTrue(DeviceInfoHolder.isLogin())
        // logout: the device becomes a new tourist
        DeviceInfoHolder.saveLoginInfo(data(repository.doRegisterTourist()))
        assertFalse(DeviceInfoHolder.isLogin())
    }

    @Test
    fun centerInfoShowsMembershipOnlyAfterAPaidOrder() = runBlocking {
        login(server, "13800000002")
        val plans = data(repository.vipList(HashMap())).list!!
        assertEquals(listOf("18", "68", "98"), plans.map { it.price })
        val order = data(repository.buyVipWechat(hashMapOf("id" to plans[0].id))).orderNo!!
        val info: () -> CenterInfoBean = { runBlocking { data(repository.doCenterCenterInfo(HashMap())) } }
        assertFalse(info().isVip)
        // Membership stays off until this order is marked paid. A paid 18 plan still does not make
        // it forever.
        server.markPaid(order)
        assertTrue(info().isVip)
        assertFalse(info().isForeverVip)
    }

    @Test
    fun diaryIsAddedListedAndDeletedPerDevice() = runBlocking {
        data(repository.doAddDiary(hashMapOf("title" to "标题", "content" to "内容")))
        val diary = data(repository.getDiaryList(HashMap())).Log_list!!.single()
        assertEquals("标题", diary.title)
        data(repository.doDeleteDiary(hashMapOf("logId" to diary.id!!)))
        assertTrue(data(repository.getDiaryList(HashMap())).Log_list!!.isEmpty())
        // Deleting the same id a second time returns an error.
        assertEquals("日记不存在", (repository.doDeleteDiary(hashMapOf("logId" to diary.id!!)) as Result.Error).msg)
    }
}
