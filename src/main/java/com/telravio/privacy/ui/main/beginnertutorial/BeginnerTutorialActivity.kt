/*
 * Builds a help screen of question-and-answer entries in a vertical RecyclerView. initView fills
 * two fixed lists of maps, each holding the keys title, subTitle and isShow. It sets the toolbar
 * title and back action, then picks one list by AppInfo.channel and hands it to ItemAdapter. Every
 * entry starts with isShow false; how the rows use that flag is decided in ItemAdapter. The app
 * name is read once from string resources and spliced into several entries, so it follows that
 * resource.
 */
package com.telravio.privacy.ui.main.beginnertutorial

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.base.BaseViewModel
import com.cssq.base.config.AppInfo
import com.telravio.privacy.databinding.ActivityBeginnerTutorialBinding
import com.telravio.privacy.ui.main.beginnertutorial.adapter.ItemAdapter
import com.qq.e.R

/**
 * 新手教程页：常见问题列表
 */
class BeginnerTutorialActivity : AdBaseActivity<BaseViewModel<*>, ActivityBeginnerTutorialBinding>() {

    /**
     * Hands the base activity the status-bar spacer view that sits inside the included toolbar
     * layout.
     */
    override fun statusBarView(): View {
        return mDataBinding.toolbar.vStatusBar
    }

    /**
     * The layout id comes from the com.cszshide.great R class, while app_name in initView is read
     * through com.qq.e.R.
     */
    override fun getLayoutId(): Int = com.cszshide.great.R.layout.activity_beginner_tutorial

    override fun initView() {
        // Read once and reused: data1 inserts it with string templates and data2 with plus
        // concatenation, and both give the same text.
        val appName = resources.getString(R.string.app_name)
        // The full list of eleven entries, shown in this order. The leading numbers in the titles
        // are literal text, not computed, so inserting an entry means renumbering by hand. The
        // maps are typed Any? so one map can hold both String and Boolean values.
        val data1 = arrayListOf<HashMap<String, Any?>>(
            hashMapOf(
                "title" to "1、如何实现应用的双开或隐藏?",
                "subTitle" to "应用的双开或隐藏通过以下几个步骤来完成:第一步: 通过添加应用，导入想双开或隐藏的应用APP第二步:等待应用导入完成后，继续保留手机桌面上的原应用，实现应用双开功能:第三步:等待应用导入完成后，从手机桌面卸载原应用，实现应用隐藏功能;",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "2、一个手机能开多少个分身?",
                "subTitle" to "理论上支持的分身应用可以无限添加，但添加到一定数量后，手机性能可能不太支持，导致手机卡顿等情况，所以需要根据手机配置及需求进行分身",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "3、导入后的应用需要微信/QQ登录，却拉取不到信息",
                "subTitle" to "对于需要登录授权的应用，请优先导入微信、QQ，以防应用内登录时拉取不到对应的信息。",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "4、应用能完美运行吗?会封号闪退卡顿不?",
                "subTitle" to "支持所有应用，体验跟官方一模一样。不会闪退，不会卡顿，正常更新升级，体验与您手机体验的官方版本一模一样。可以理解为是在另外一台手机打开这款应用。PS:建议您先导入微信/QQ并登录账号，以方便在其它应用内正常使用微信/QQ授权登录。",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "5、应用里如何使用微信、QQ授权登录?",
                "subTitle" to "本软件是与外界APP隔绝的，无法读取手机桌面上已登录的微信、QQ授权信息。如一定要通过微信、QQ客户端授权登录的话-需要先导入微信/Q0客户端并登录，这样就可以正常的授权登录了。",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "6、什么是【${appName}】?",
                "subTitle" to "【$appName】是在您手机创建一个独立虚拟空间并完美运行所有应用的产品，外人无法进入却又能完美运行，在这里，你可以导入需要隐藏的应用，外加增强计算器伪装功能，从而实现真正的隐藏隐身效果。",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "7、${appName}版本兼容情况",
                "subTitle" to "兼容安卓11、安卓10、安卓9、安卓8",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "8、隐藏应用后台经常性被关闭?",
                "subTitle" to "某些系统内置了省电管理，性能优化清理等。需要将应用设置成白名单保护状态，否则，应用过一段时间就会被自动关闭，导致消息不能及时接收，启动加载慢等现象出现",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "9、OPPO手机启动应用隐藏失败的处理方案",
                "subTitle" to "OPPO手机需要开启${appName}的自启动权限，开启方式如下:手机管理--权限隐私--自启动管理--${appName}--打开自启动",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "10、小米MIUI手机启动隐藏应用失败的处理方案",
                "subTitle" to "小米手机需要开启${appName}的自启动权限，开启方式如下:设置--应用设置--授权管理--自启动管理--打开自启动",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "11、${appName}卸载后的影响",
                "subTitle" to "在已经隐藏应用的情况下，卸载${appName}，所有隐藏应用也会被卸载，隐藏应用将无法正常使用",
                "isShow" to false
            ),
        )

        // Eight entries with the same wording as data1 entries 3, 4, 5, 7, 8, 9, 10 and 11,
        // renumbered 1 to 8 in their titles. Data1 entries 1, 2 and 6 are left out.
        val data2 = arrayListOf<HashMap<String, Any?>>(
            hashMapOf(
                "title" to "1、导入后的应用需要微信/QQ登录，却拉取不到信息",
                "subTitle" to "对于需要登录授权的应用，请优先导入微信、QQ，以防应用内登录时拉取不到对应的信息。",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "2、应用能完美运行吗?会封号闪退卡顿不?",
                "subTitle" to "支持所有应用，体验跟官方一模一样。不会闪退，不会卡顿，正常更新升级，体验与您手机体验的官方版本一模一样。可以理解为是在另外一台手机打开这款应用。PS:建议您先导入微信/QQ并登录账号，以方便在其它应用内正常使用微信/QQ授权登录。",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "3、应用里如何使用微信、QQ授权登录?",
                "subTitle" to "本软件是与外界APP隔绝的，无法读取手机桌面上已登录的微信、QQ授权信息。如一定要通过微信、QQ客户端授权登录的话-需要先导入微信/Q0客户端并登录，这样就可以正常的授权登录了。",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "4、" + appName + "版本兼容情况",
                "subTitle" to "兼容安卓11、安卓10、安卓9、安卓8",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "5、隐藏应用后台经常性被关闭?",
                "subTitle" to "某些系统内置了省电管理，性能优化清理等。需要将应用设置成白名单保护状态，否则，应用过一段时间就会被自动关闭，导致消息不能及时接收，启动加载慢等现象出现",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "6、OPPO手机启动应用隐藏失败的处理方案",
                "subTitle" to "OPPO手机需要开启" + appName + "的自启动权限，开启方式如下:手机管理--权限隐私--自启动管理--" + appName + "--打开自启动",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "7、小米MIUI手机启动隐藏应用失败的处理方案",
                "subTitle" to "小米手机需要开启" + appName + "的自启动权限，开启方式如下:设置--应用设置--授权管理--自启动管理--打开自启动",
                "isShow" to false
            ),
            hashMapOf(
                "title" to "8、" + appName + "卸载后的影响",
                "subTitle" to "在已经隐藏应用的情况下，卸载" + appName + "，所有隐藏应用也会被卸载，隐藏应用将无法正常使用",
                "isShow" to false
            ),
        )
        mDataBinding.toolbar.tvTitle.text = "教程说明"
        // The back arrow delegates to onBackPressed, so it behaves like the system back key.
        mDataBinding.toolbar.ivBack.setOnClickListener { onBackPressed() }

        // 渠道 "003" 只展示精简后的问题列表
        if (AppInfo.channel != "003") {

            // Both branches set a new LinearLayoutManager and differ only in the list passed to
            // ItemAdapter. For example, any channel other than 003 gets data1 with eleven rows.
            mDataBinding.recyclerView.run {
                layoutManager = LinearLayoutManager(this@BeginnerTutorialActivity)
                adapter = ItemAdapter(this@BeginnerTutorialActivity, data1)
            }
        } else {
            // Channel 003 lands here and sees eight rows instead of eleven.
            mDataBinding.recyclerView.run {
                layoutManager = LinearLayoutManager(this@BeginnerTutorialActivity)
                adapter = ItemAdapter(this@BeginnerTutorialActivity, data2)
            }
        }
    }

    /**
     * Nothing is observed, because all of this screen's data is built locally in initView.
     */
    override fun initDataObserver() {

    }

}
