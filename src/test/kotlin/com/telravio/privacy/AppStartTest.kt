/*
 * Checks under Robolectric that the running application is App and that MainActivity, once set up,
 * shows four tabs. Their labels must read, in order, 首页, 相册备份, 私密日记 and 我的.
 */
package com.telravio.privacy

import com.telravio.privacy.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsOnTheMainScreenWithItsTabs() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails the test if a tab shows no text or more than one.
        val tabs = (0 until main.mDataBinding.tabContainer.childCount).map { shownTexts(main.mDataBinding.tabContainer.getChildAt(it)).single() }
        assertEquals(listOf("首页", "相册备份", "私密日记", "我的"), tabs)
    }
}
