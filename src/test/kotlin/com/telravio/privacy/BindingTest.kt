/*
 * Inflates data-binding layouts and checks that the generated bindings match their views. The
 * diary screen's included title bar gets a binding of its own. Each root is registered, so
 * getBinding returns the same object. A text written through a binding field is the text found by
 * id, and the unlock dialog's VIP text is not empty.
 */
package com.telravio.privacy

import android.view.LayoutInflater
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.cszshide.great.R
import com.telravio.privacy.databinding.ActivityAddDiaryBinding
import com.telravio.privacy.databinding.DialogUnlockBinding
import com.telravio.privacy.databinding.IncludeTitleBarBinding
import com.telravio.privacy.databinding.ItemHomeBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun layoutsInflateThroughTheMapperWithTheirFields() {
        val diary = DataBindingUtil.inflate<ActivityAddDiaryBinding>(inflater, R.layout.activity_add_diary, null, false)
        // The include is exposed as the title bar's binding type, not as a plain view, so its
        // fields can be reached through it.
        assertTrue(diary.toolbar is IncludeTitleBarBinding)
        // the outer status-bar view and the title bar's own are two views
        assertNotSame(diary.vStatusBar, diary.toolbar.vStatusBar)
        assertSame(diary, DataBindingUtil.getBinding(diary.root))
        assertSame(diary.toolbar, DataBindingUtil.getBinding(diary.toolbar.root))
        diary.toolbar.tvTitle.text = "私密日记"
        // A text written through the binding field must be read back through findViewById from the
        // outer root, which shows that both lead to one TextView.
        assertEquals("私密日记", (diary.root.findViewById<TextView>(R.id.tv_title)).text)

        val item = ItemHomeBinding.inflate(inflater)
        // The generated field and an id lookup from the item's root must return the very same
        // view.
        assertSame(item.ivIcon, item.root.findViewById(R.id.iv_icon))
        val dialog = DialogUnlockBinding.inflate(inflater)
        assertTrue(dialog.tvVip.text.isNotEmpty())
    }
}
