/*
 * Resolves Android data binding objects for this app's layouts. Each layout resource id that has a
 * binding is mapped by layoutIndexes to an index from 1 to 75. getDataBinder then checks the root
 * view's tag against that layout's expected "layout/<name>_0" string and builds the matching
 * binding class: internalGetViewDataBinding0 handles indexes 1 to 50 and
 * internalGetViewDataBinding1 handles 51 to 75. getLayoutId goes the other way, from a tag string
 * back to a layout id, through the InnerLayoutIdLookup map, which is loaded on first use. The
 * tables and switches must stay in step: each layout needs the same index in layoutIndexes and in
 * its switch case, and the same tag string in its case and in InnerLayoutIdLookup.
 */
package com.telravio.privacy;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cszshide.great.R;
import com.telravio.privacy.databinding.ActivityAboutBindingImpl;
import com.telravio.privacy.databinding.ActivityAccountManagerBindingImpl;
import com.telravio.privacy.databinding.ActivityAddDiaryBindingImpl;
import com.telravio.privacy.databinding.ActivityAppIconSettingBindingImpl;
import com.telravio.privacy.databinding.ActivityApplistBindingImpl;
import com.telravio.privacy.databinding.ActivityBeginnerTutorialBindingImpl;
import com.telravio.privacy.databinding.ActivityBindMobileBindingImpl;
import com.telravio.privacy.databinding.ActivityCalculatorBindingImpl;
import com.telravio.privacy.databinding.ActivityCheckMobileBindingImpl;
import com.telravio.privacy.databinding.ActivityFeedbackBindingImpl;
import com.telravio.privacy.databinding.ActivityJustSettingsPasswordBindingImpl;
import com.telravio.privacy.databinding.ActivityLoginBindingImpl;
import com.telravio.privacy.databinding.ActivityMainBindingImpl;
import com.telravio.privacy.databinding.ActivityPermissionGuideNewBindingImpl;
import com.telravio.privacy.databinding.ActivityPersonBindingImpl;
import com.telravio.privacy.databinding.ActivityPhoneBackupBindingImpl;
import com.telravio.privacy.databinding.ActivityPhonePrivacyBindingImpl;
import com.telravio.privacy.databinding.ActivityPreviewImageBindingImpl;
import com.telravio.privacy.databinding.ActivityPreviewOutImageBindingImpl;
import com.telravio.privacy.databinding.ActivitySelectAppIconBindingImpl;
import com.telravio.privacy.databinding.ActivitySetBindingImpl;
import com.telravio.privacy.databinding.ActivitySetPasswordBindingImpl;
import com.telravio.privacy.databinding.ActivitySettingsPasswordBindingImpl;
import com.telravio.privacy.databinding.ActivitySettingsTipsPasswordBindingImpl;
import com.telravio.privacy.databinding.ActivitySmsLoginBindingImpl;
import com.telravio.privacy.databinding.ActivitySplashBindingImpl;
import com.telravio.privacy.databinding.ActivityVipBindingImpl;
import com.telravio.privacy.databinding.ActivityWebviewBindingImpl;
import com.telravio.privacy.databinding.DialogAgreementStrictModeBindingImpl;
import com.telravio.privacy.databinding.DialogAvatarBindingImpl;
import com.telravio.privacy.databinding.DialogChangeIconBindingImpl;
import com.telravio.privacy.databinding.DialogChangeIconSuccessBindingImpl;
import com.telravio.privacy.databinding.DialogCommonListBindingImpl;
import com.telravio.privacy.databinding.DialogCommonUpdateInfoBindingImpl;
import com.telravio.privacy.databinding.DialogDiscountExpiresBindingImpl;
import com.telravio.privacy.databinding.DialogGuideBindingImpl;
import com.telravio.privacy.databinding.DialogHomeAddAppBindingImpl;
import com.telravio.privacy.databinding.DialogHomeBottomBindingImpl;
import com.telravio.privacy.databinding.DialogNicknameBindingImpl;
import com.telravio.privacy.databinding.DialogOpenVipBindingImpl;
import com.telravio.privacy.databinding.DialogPermissionCallShowBindingImpl;
import com.telravio.privacy.databinding.DialogPermissionTipsBindingImpl;
import com.telravio.privacy.databinding.DialogPermissionTopTipsBindingImpl;
import com.telravio.privacy.databinding.DialogRemoveAppBindingImpl;
import com.telravio.privacy.databinding.DialogServiceBindingImpl;
import com.telravio.privacy.databinding.DialogSexBindingImpl;
import com.telravio.privacy.databinding.DialogToSetOpenBindingImpl;
import com.telravio.privacy.databinding.DialogUnlockBindingImpl;
import com.telravio.privacy.databinding.DialogUpdateAppNameBindingImpl;
import com.telravio.privacy.databinding.DialogVipBindingImpl;
import com.telravio.privacy.databinding.DialogYinsiConfirmBindingImpl;
import com.telravio.privacy.databinding.DialogYinsiNewBindingImpl;
import com.telravio.privacy.databinding.FlowItemLayoutBindingImpl;
import com.telravio.privacy.databinding.FragmentDemoBindingImpl;
import com.telravio.privacy.databinding.FragmentDiaryBindingImpl;
import com.telravio.privacy.databinding.FragmentHomeBindingImpl;
import com.telravio.privacy.databinding.FragmentHomeVpBindingImpl;
import com.telravio.privacy.databinding.FragmentMineBindingImpl;
import com.telravio.privacy.databinding.FragmentPreviewImageBindingImpl;
import com.telravio.privacy.databinding.FragmentStepOneBindingImpl;
import com.telravio.privacy.databinding.FragmentStepThreeBindingImpl;
import com.telravio.privacy.databinding.FragmentStepTwoBindingImpl;
import com.telravio.privacy.databinding.IncludeSplashLayoutLoadingBindingImpl;
import com.telravio.privacy.databinding.IncludeTitleBarBindingImpl;
import com.telravio.privacy.databinding.ItemAgreementBindingImpl;
import com.telravio.privacy.databinding.ItemAppListBindingImpl;
import com.telravio.privacy.databinding.ItemAppTitleBindingImpl;
import com.telravio.privacy.databinding.ItemChangeIconBindingImpl;
import com.telravio.privacy.databinding.ItemDiaryBindingImpl;
import com.telravio.privacy.databinding.ItemHomeBindingImpl;
import com.telravio.privacy.databinding.ItemPhoneBackupBindingImpl;
import com.telravio.privacy.databinding.ItemPhoneBackupTitleBindingImpl;
import com.telravio.privacy.databinding.ItemSettingsPwdBindingImpl;
import com.telravio.privacy.databinding.ItemVipBindingImpl;
import com.telravio.privacy.databinding.LayoutLoadingDialogBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends the library's DataBinderMapper, so the data binding runtime can ask it for the binding
 * of a tagged layout, for the layout id behind a tag string, and for the other mappers it depends
 * on.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps a layout resource id to an index from 1 to 75, and that index picks the switch case
   * below. SparseIntArray.get returns 0 for an absent key, so 0 is reserved to mean "no binding
   * here" and indexes must start at 1. The initial capacity of 75 matches the entry count.
   */
  private static final SparseIntArray layoutIndexes = new SparseIntArray(75);

  static {
    // The switch cases and the divide-by-50 split in getDataBinder depend on this numbering.
    // Inserting a layout in the middle means renumbering every later entry and its case.
    layoutIndexes.put(R.layout.activity_about, 1);
    layoutIndexes.put(R.layout.activity_account_manager, 2);
    layoutIndexes.put(R.layout.activity_add_diary, 3);
    layoutIndexes.put(R.layout.activity_app_icon_setting, 4);
    layoutIndexes.put(R.layout.activity_applist, 5);
    layoutIndexes.put(R.layout.activity_beginner_tutorial, 6);
    layoutIndexes.put(R.layout.activity_bind_mobile, 7);
    layoutIndexes.put(R.layout.activity_calculator, 8);
    layoutIndexes.put(R.layout.activity_check_mobile, 9);
    layoutIndexes.put(R.layout.activity_feedback, 10);
    layoutIndexes.put(R.layout.activity_just_settings_password, 11);
    layoutIndexes.put(R.layout.activity_login, 12);
    // activity_main is taken from another module's R class, not this package's R.
    // InnerLayoutIdLookup uses the same id, so the forward and reverse lookups agree.
    layoutIndexes.put(com.cssq.base.R.layout.activity_main, 13);
    layoutIndexes.put(R.layout.activity_permission_guide_new, 14);
    layoutIndexes.put(R.layout.activity_person, 15);
    layoutIndexes.put(R.layout.activity_phone_backup, 16);
    layoutIndexes.put(R.layout.activity_phone_privacy, 17);
    layoutIndexes.put(R.layout.activity_preview_image, 18);
    layoutIndexes.put(R.layout.activity_preview_out_image, 19);
    layoutIndexes.put(R.layout.activity_select_app_icon, 20);
    layoutIndexes.put(R.layout.activity_set, 21);
    layoutIndexes.put(R.layout.activity_set_password, 22);
    layoutIndexes.put(R.layout.activity_settings_password, 23);
    layoutIndexes.put(R.layout.activity_settings_tips_password, 24);
    layoutIndexes.put(R.layout.activity_sms_login, 25);
    layoutIndexes.put(R.layout.activity_splash, 26);
    layoutIndexes.put(R.layout.activity_vip, 27);
    layoutIndexes.put(R.layout.activity_webview, 28);
    layoutIndexes.put(R.layout.dialog_agreement_strict_mode, 29);
    layoutIndexes.put(R.layout.dialog_avatar, 30);
    layoutIndexes.put(R.layout.dialog_change_icon, 31);
    layoutIndexes.put(R.layout.dialog_change_icon_success, 32);
    layoutIndexes.put(R.layout.dialog_common_list, 33);
    layoutIndexes.put(R.layout.dialog_common_update_info, 34);
    layoutIndexes.put(R.layout.dialog_discount_expires, 35);
    layoutIndexes.put(R.layout.dialog_guide, 36);
    layoutIndexes.put(R.layout.dialog_home_add_app, 37);
    layoutIndexes.put(R.layout.dialog_home_bottom, 38);
    layoutIndexes.put(R.layout.dialog_nickname, 39);
    layoutIndexes.put(R.layout.dialog_open_vip, 40);
    layoutIndexes.put(R.layout.dialog_permission_call_show, 41);
    layoutIndexes.put(R.layout.dialog_permission_tips, 42);
    layoutIndexes.put(R.layout.dialog_permission_top_tips, 43);
    layoutIndexes.put(R.layout.dialog_remove_app, 44);
    layoutIndexes.put(R.layout.dialog_service, 45);
    layoutIndexes.put(R.layout.dialog_sex, 46);
    layoutIndexes.put(R.layout.dialog_to_set_open, 47);
    layoutIndexes.put(R.layout.dialog_unlock, 48);
    layoutIndexes.put(R.layout.dialog_update_app_name, 49);
    layoutIndexes.put(R.layout.dialog_vip, 50);
    layoutIndexes.put(R.layout.dialog_yinsi_confirm, 51);
    layoutIndexes.put(R.layout.dialog_yinsi_new, 52);
    layoutIndexes.put(R.layout.flow_item_layout, 53);
    layoutIndexes.put(R.layout.fragment_demo, 54);
    layoutIndexes.put(R.layout.fragment_diary, 55);
    layoutIndexes.put(R.layout.fragment_home, 56);
    layoutIndexes.put(R.layout.fragment_home_vp, 57);
    layoutIndexes.put(R.layout.fragment_mine, 58);
    layoutIndexes.put(R.layout.fragment_preview_image, 59);
    layoutIndexes.put(R.layout.fragment_step_one, 60);
    layoutIndexes.put(R.layout.fragment_step_three, 61);
    layoutIndexes.put(R.layout.fragment_step_two, 62);
    layoutIndexes.put(R.layout.include_splash_layout_loading, 63);
    layoutIndexes.put(R.layout.include_title_bar, 64);
    layoutIndexes.put(R.layout.item_agreement, 65);
    layoutIndexes.put(R.layout.item_app_list, 66);
    layoutIndexes.put(R.layout.item_app_title, 67);
    layoutIndexes.put(R.layout.item_change_icon, 68);
    layoutIndexes.put(R.layout.item_diary, 69);
    layoutIndexes.put(R.layout.item_home, 70);
    layoutIndexes.put(R.layout.item_phone_backup, 71);
    layoutIndexes.put(R.layout.item_phone_backup_title, 72);
    layoutIndexes.put(R.layout.item_settings_pwd, 73);
    layoutIndexes.put(R.layout.item_vip, 74);
    // The last index is 75, which lands in the second block because (75-1)/50 = 1. Only an index
    // of 101 or more would fall outside both blocks.
    layoutIndexes.put(R.layout.layout_loading_dialog, 75);
  }

  /**
   * Builds bindings for indexes 1 to 50. Each case accepts only the exact tag string of its
   * layout, and the string literal sits on the left so String.equals works with a tag of any type.
   * A mismatch means the view's tag does not belong to the layout id passed in, and it is reported
   * as an IllegalArgumentException carrying the tag received.
   */
  private final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component,
      View view, int internalId, Object tag) {
    // internalId is the index from layoutIndexes, not a resource id. Any value without a case here
    // falls through to the null return.
    switch (internalId) {
      case 1: {
        // For activity_about, getDataBinder passes index 1, so the tag must be exactly
        // "layout/activity_about_0". InnerLayoutIdLookup uses that same string as the key that
        // maps back to R.layout.activity_about.
        if ("layout/activity_about_0".equals(tag)) {
          return new ActivityAboutBindingImpl(component, view);
        }
        // Throwing instead of returning null makes a wrong tag fail right away, with the offending
        // value in the message, rather than leaving the caller with a null binding.
        throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
      }
      // Every case has the same shape: check the tag, build the binding from the component and
      // view, or throw. Adding a layout means adding a case in this form plus matching entries in
      // layoutIndexes and InnerLayoutIdLookup.
      case 2: {
        if ("layout/activity_account_manager_0".equals(tag)) {
          return new ActivityAccountManagerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_account_manager is invalid. Received: " + tag);
      }
      case 3: {
        if ("layout/activity_add_diary_0".equals(tag)) {
          return new ActivityAddDiaryBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_add_diary is invalid. Received: " + tag);
      }
      case 4: {
        if ("layout/activity_app_icon_setting_0".equals(tag)) {
          return new ActivityAppIconSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_app_icon_setting is invalid. Received: " + tag);
      }
      case 5: {
        if ("layout/activity_applist_0".equals(tag)) {
          return new ActivityApplistBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_applist is invalid. Received: " + tag);
      }
      case 6: {
        if ("layout/activity_beginner_tutorial_0".equals(tag)) {
          return new ActivityBeginnerTutorialBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_beginner_tutorial is invalid. Received: " + tag);
      }
      case 7: {
        if ("layout/activity_bind_mobile_0".equals(tag)) {
          return new ActivityBindMobileBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_bind_mobile is invalid. Received: " + tag);
      }
      case 8: {
        if ("layout/activity_calculator_0".equals(tag)) {
          return new ActivityCalculatorBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_calculator is invalid. Received: " + tag);
      }
      case 9: {
        if ("layout/activity_check_mobile_0".equals(tag)) {
          return new ActivityCheckMobileBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_check_mobile is invalid. Received: " + tag);
      }
      case 10: {
        if ("layout/activity_feedback_0".equals(tag)) {
          return new ActivityFeedbackBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
      }
      case 11: {
        if ("layout/activity_just_settings_password_0".equals(tag)) {
          return new ActivityJustSettingsPasswordBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_just_settings_password is invalid. Received: " + tag);
      }
      case 12: {
        if ("layout/activity_login_0".equals(tag)) {
          return new ActivityLoginBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
      }
      // Index 13 matches the activity_main entry that uses the other module's layout id. The tag
      // string carries no module name, only the layout name.
      case 13: {
        if ("layout/activity_main_0".equals(tag)) {
          return new ActivityMainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
      }
      case 14: {
        if ("layout/activity_permission_guide_new_0".equals(tag)) {
          return new ActivityPermissionGuideNewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_permission_guide_new is invalid. Received: " + tag);
      }
      case 15: {
        if ("layout/activity_person_0".equals(tag)) {
          return new ActivityPersonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_person is invalid. Received: " + tag);
      }
      case 16: {
        if ("layout/activity_phone_backup_0".equals(tag)) {
          return new ActivityPhoneBackupBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_phone_backup is invalid. Received: " + tag);
      }
      case 17: {
        if ("layout/activity_phone_privacy_0".equals(tag)) {
          return new ActivityPhonePrivacyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_phone_privacy is invalid. Received: " + tag);
      }
      case 18: {
        if ("layout/activity_preview_image_0".equals(tag)) {
          return new ActivityPreviewImageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_preview_image is invalid. Received: " + tag);
      }
      case 19: {
        if ("layout/activity_preview_out_image_0".equals(tag)) {
          return new ActivityPreviewOutImageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_preview_out_image is invalid. Received: " + tag);
      }
      case 20: {
        if ("layout/activity_select_app_icon_0".equals(tag)) {
          return new ActivitySelectAppIconBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_select_app_icon is invalid. Received: " + tag);
      }
      case 21: {
        if ("layout/activity_set_0".equals(tag)) {
          return new ActivitySetBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_set is invalid. Received: " + tag);
      }
      case 22: {
        if ("layout/activity_set_password_0".equals(tag)) {
          return new ActivitySetPasswordBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_set_password is invalid. Received: " + tag);
      }
      case 23: {
        if ("layout/activity_settings_password_0".equals(tag)) {
          return new ActivitySettingsPasswordBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_settings_password is invalid. Received: " + tag);
      }
      case 24: {
        if ("layout/activity_settings_tips_password_0".equals(tag)) {
          return new ActivitySettingsTipsPasswordBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_settings_tips_password is invalid. Received: " + tag);
      }
      case 25: {
        if ("layout/activity_sms_login_0".equals(tag)) {
          return new ActivitySmsLoginBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_sms_login is invalid. Received: " + tag);
      }
      case 26: {
        if ("layout/activity_splash_0".equals(tag)) {
          return new ActivitySplashBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
      }
      case 27: {
        if ("layout/activity_vip_0".equals(tag)) {
          return new ActivityVipBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_vip is invalid. Received: " + tag);
      }
      case 28: {
        if ("layout/activity_webview_0".equals(tag)) {
          return new ActivityWebviewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_webview is invalid. Received: " + tag);
      }
      case 29: {
        if ("layout/dialog_agreement_strict_mode_0".equals(tag)) {
          return new DialogAgreementStrictModeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_agreement_strict_mode is invalid. Received: " + tag);
      }
      case 30: {
        if ("layout/dialog_avatar_0".equals(tag)) {
          return new DialogAvatarBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_avatar is invalid. Received: " + tag);
      }
      case 31: {
        if ("layout/dialog_change_icon_0".equals(tag)) {
          return new DialogChangeIconBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_change_icon is invalid. Received: " + tag);
      }
      case 32: {
        if ("layout/dialog_change_icon_success_0".equals(tag)) {
          return new DialogChangeIconSuccessBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_change_icon_success is invalid. Received: " + tag);
      }
      case 33: {
        if ("layout/dialog_common_list_0".equals(tag)) {
          return new DialogCommonListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_common_list is invalid. Received: " + tag);
      }
      case 34: {
        if ("layout/dialog_common_update_info_0".equals(tag)) {
          return new DialogCommonUpdateInfoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_common_update_info is invalid. Received: " + tag);
      }
      case 35: {
        if ("layout/dialog_discount_expires_0".equals(tag)) {
          return new DialogDiscountExpiresBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_discount_expires is invalid. Received: " + tag);
      }
      case 36: {
        if ("layout/dialog_guide_0".equals(tag)) {
          return new DialogGuideBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_guide is invalid. Received: " + tag);
      }
      case 37: {
        if ("layout/dialog_home_add_app_0".equals(tag)) {
          return new DialogHomeAddAppBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_home_add_app is invalid. Received: " + tag);
      }
      case 38: {
        if ("layout/dialog_home_bottom_0".equals(tag)) {
          return new DialogHomeBottomBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_home_bottom is invalid. Received: " + tag);
      }
      case 39: {
        if ("layout/dialog_nickname_0".equals(tag)) {
          return new DialogNicknameBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_nickname is invalid. Received: " + tag);
      }
      case 40: {
        if ("layout/dialog_open_vip_0".equals(tag)) {
          return new DialogOpenVipBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_open_vip is invalid. Received: " + tag);
      }
      case 41: {
        if ("layout/dialog_permission_call_show_0".equals(tag)) {
          return new DialogPermissionCallShowBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_permission_call_show is invalid. Received: " + tag);
      }
      case 42: {
        if ("layout/dialog_permission_tips_0".equals(tag)) {
          return new DialogPermissionTipsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_permission_tips is invalid. Received: " + tag);
      }
      case 43: {
        if ("layout/dialog_permission_top_tips_0".equals(tag)) {
          return new DialogPermissionTopTipsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_permission_top_tips is invalid. Received: " + tag);
      }
      case 44: {
        if ("layout/dialog_remove_app_0".equals(tag)) {
          return new DialogRemoveAppBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_remove_app is invalid. Received: " + tag);
      }
      case 45: {
        if ("layout/dialog_service_0".equals(tag)) {
          return new DialogServiceBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_service is invalid. Received: " + tag);
      }
      case 46: {
        if ("layout/dialog_sex_0".equals(tag)) {
          return new DialogSexBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_sex is invalid. Received: " + tag);
      }
      case 47: {
        if ("layout/dialog_to_set_open_0".equals(tag)) {
          return new DialogToSetOpenBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_to_set_open is invalid. Received: " + tag);
      }
      case 48: {
        if ("layout/dialog_unlock_0".equals(tag)) {
          return new DialogUnlockBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_unlock is invalid. Received: " + tag);
      }
      case 49: {
        if ("layout/dialog_update_app_name_0".equals(tag)) {
          return new DialogUpdateAppNameBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_update_app_name is invalid. Received: " + tag);
      }
      // Index 50 is the last one handled here: (50-1)/50 = 0 routes it to this method, while 51
      // gives 50/50 = 1 and goes to internalGetViewDataBinding1.
      case 50: {
        if ("layout/dialog_vip_0".equals(tag)) {
          return new DialogVipBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_vip is invalid. Received: " + tag);
      }
    }
    // Reached only for an index with no case in this method. getDataBinder calls this method only
    // for indexes 1 to 50, and each of those has a case, so such calls either return a binding or
    // throw.
    return null;
  }

  /**
   * Follows the same pattern as internalGetViewDataBinding0 for indexes 51 to 75. The case numbers
   * continue the numbering of layoutIndexes rather than restarting at 1.
   */
  private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component,
      View view, int internalId, Object tag) {
    switch (internalId) {
      // Index 51 opens this block. A layout appended to the tables would get index 76 and need a
      // case after 75 here.
      case 51: {
        if ("layout/dialog_yinsi_confirm_0".equals(tag)) {
          return new DialogYinsiConfirmBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_yinsi_confirm is invalid. Received: " + tag);
      }
      case 52: {
        if ("layout/dialog_yinsi_new_0".equals(tag)) {
          return new DialogYinsiNewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_yinsi_new is invalid. Received: " + tag);
      }
      case 53: {
        if ("layout/flow_item_layout_0".equals(tag)) {
          return new FlowItemLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for flow_item_layout is invalid. Received: " + tag);
      }
      case 54: {
        if ("layout/fragment_demo_0".equals(tag)) {
          return new FragmentDemoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_demo is invalid. Received: " + tag);
      }
      case 55: {
        if ("layout/fragment_diary_0".equals(tag)) {
          return new FragmentDiaryBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_diary is invalid. Received: " + tag);
      }
      case 56: {
        if ("layout/fragment_home_0".equals(tag)) {
          return new FragmentHomeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
      }
      case 57: {
        if ("layout/fragment_home_vp_0".equals(tag)) {
          return new FragmentHomeVpBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_home_vp is invalid. Received: " + tag);
      }
      case 58: {
        if ("layout/fragment_mine_0".equals(tag)) {
          return new FragmentMineBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_mine is invalid. Received: " + tag);
      }
      case 59: {
        if ("layout/fragment_preview_image_0".equals(tag)) {
          return new FragmentPreviewImageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_preview_image is invalid. Received: " + tag);
      }
      case 60: {
        if ("layout/fragment_step_one_0".equals(tag)) {
          return new FragmentStepOneBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_step_one is invalid. Received: " + tag);
      }
      case 61: {
        if ("layout/fragment_step_three_0".equals(tag)) {
          return new FragmentStepThreeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_step_three is invalid. Received: " + tag);
      }
      case 62: {
        if ("layout/fragment_step_two_0".equals(tag)) {
          return new FragmentStepTwoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_step_two is invalid. Received: " + tag);
      }
      case 63: {
        if ("layout/include_splash_layout_loading_0".equals(tag)) {
          return new IncludeSplashLayoutLoadingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for include_splash_layout_loading is invalid. Received: " + tag);
      }
      case 64: {
        if ("layout/include_title_bar_0".equals(tag)) {
          return new IncludeTitleBarBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for include_title_bar is invalid. Received: " + tag);
      }
      case 65: {
        if ("layout/item_agreement_0".equals(tag)) {
          return new ItemAgreementBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_agreement is invalid. Received: " + tag);
      }
      case 66: {
        if ("layout/item_app_list_0".equals(tag)) {
          return new ItemAppListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_app_list is invalid. Received: " + tag);
      }
      case 67: {
        if ("layout/item_app_title_0".equals(tag)) {
          return new ItemAppTitleBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_app_title is invalid. Received: " + tag);
      }
      case 68: {
        if ("layout/item_change_icon_0".equals(tag)) {
          return new ItemChangeIconBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_change_icon is invalid. Received: " + tag);
      }
      case 69: {
        if ("layout/item_diary_0".equals(tag)) {
          return new ItemDiaryBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_diary is invalid. Received: " + tag);
      }
      case 70: {
        if ("layout/item_home_0".equals(tag)) {
          return new ItemHomeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_home is invalid. Received: " + tag);
      }
      case 71: {
        if ("layout/item_phone_backup_0".equals(tag)) {
          return new ItemPhoneBackupBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_phone_backup is invalid. Received: " + tag);
      }
      case 72: {
        if ("layout/item_phone_backup_title_0".equals(tag)) {
          return new ItemPhoneBackupTitleBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_phone_backup_title is invalid. Received: " + tag);
      }
      case 73: {
        if ("layout/item_settings_pwd_0".equals(tag)) {
          return new ItemSettingsPwdBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_settings_pwd is invalid. Received: " + tag);
      }
      case 74: {
        if ("layout/item_vip_0".equals(tag)) {
          return new ItemVipBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_vip is invalid. Received: " + tag);
      }
      // Index 75, layout_loading_dialog, is also the final entry in layoutIndexes and in
      // InnerLayoutIdLookup.
      case 75: {
        if ("layout/layout_loading_dialog_0".equals(tag)) {
          return new LayoutLoadingDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_loading_dialog is invalid. Received: " + tag);
      }
    }
    // getDataBinder routes indexes 51 to 100 here, but only 51 to 75 have cases, so an index from
    // 76 to 100 would reach this null instead of throwing.
    return null;
  }

  /**
   * Resolves a single root view to its binding. A layout id missing from layoutIndexes yields null
   * without touching the view. A known id requires a non-null tag, and that tag must then match
   * the layout or the helper throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // layoutIndexes.get returns 0 for any id not put in the static block, and the > 0 test below
    // turns that into the null return.
    int localizedLayoutId = layoutIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known, so views of layouts this mapper does not
      // index are never required to carry one.
      final Object tag = view.getTag();
      // A known layout whose root view has no tag cannot be checked against its expected string,
      // so it is rejected here before either helper runs.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Layouts are split across the two lookup methods in blocks of 50.
      switch((localizedLayoutId-1)/50) {
        // Worked cases: activity_about has index 1, and (1-1)/50 = 0, so it is handled here.
        // item_vip has index 74, and (74-1)/50 = 1, so it takes the case below.
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        // Indexes 51 to 75 go through this case. Subtracting 1 before dividing by 50 keeps index
        // 50 in block 0 and puts 51 in block 1.
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached only for an unknown layout id. Every index from 1 to 75 gives a block of 0 or 1, so
    // a known id always returns from one of the two cases above or throws.
    return null;
  }

  /**
   * Maps a tag string such as "layout/item_home_0" back to its layout resource id using
   * InnerLayoutIdLookup. Returns 0 both for a null tag and for a tag not in the map, so 0 means
   * "no layout here".
   */
  @Override
  public int getLayoutId(String tag) {
    // Returns before InnerLayoutIdLookup is touched, so a null tag does not trigger loading that
    // map.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup.sKeys initializes that nested class and fills its
    // map. The 75-entry table is therefore built on the first lookup, not when this mapper class
    // is loaded.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only when it is present. A tag that is not an exact key, for example
    // one with a suffix other than _0, maps to 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Variant for a binding built over several root views. It reads the tag of views[0] only, and
   * for layouts in layoutIndexes the switch that follows has no cases, so every path past the tag
   * check ends in null.
   */
  @Override
  public ViewDataBinding getDataBinder(
      DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other views in the array are not inspected.
      final Object tag = views[0].getTag();
      // As in the single-view method, a known layout whose first view has no tag is an error
      // rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch((localizedLayoutId-1)/50) {
      }
    }
    return null;
  }

  /**
   * Lists the other mappers this one depends on, so layouts this class does not index can be
   * resolved by them. Each call builds fresh instances in a new list of capacity 2, so a caller
   * holding one list does not share it with later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // The data binding library's own baseAdapters mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // A mapper from another library package, added to the same list so that package's bindings are
    // resolved alongside this app's.
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  /**
   * Turns a BR field id into its name through InnerBrLookup. Only id 0 is registered, mapping to
   * "_all"; SparseArray.get returns null for any other id, so an id of 5 gives null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Holds the BR name table, sized 1 for its single entry. As a nested static class it is
   * initialized on the first convertBrIdToString call, not together with the outer class.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // This is the only BR id that convertBrIdToString can name.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holds the tag-to-layout-id map used by getLayoutId. Its keys must be exactly the strings
   * tested in the two internalGetViewDataBinding methods, or getLayoutId and getDataBinder will
   * disagree about a layout.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Sized for the 75 entries below, the same count as layoutIndexes.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(75);

    static {
      // Keys follow the "layout/<layout name>_0" form that the binding code checks. Values are the
      // same resource ids used as keys in layoutIndexes.
      sKeys.put("layout/activity_about_0", R.layout.activity_about);
      sKeys.put("layout/activity_account_manager_0", R.layout.activity_account_manager);
      sKeys.put("layout/activity_add_diary_0", R.layout.activity_add_diary);
      sKeys.put("layout/activity_app_icon_setting_0", R.layout.activity_app_icon_setting);
      sKeys.put("layout/activity_applist_0", R.layout.activity_applist);
      sKeys.put("layout/activity_beginner_tutorial_0", R.layout.activity_beginner_tutorial);
      sKeys.put("layout/activity_bind_mobile_0", R.layout.activity_bind_mobile);
      sKeys.put("layout/activity_calculator_0", R.layout.activity_calculator);
      sKeys.put("layout/activity_check_mobile_0", R.layout.activity_check_mobile);
      sKeys.put("layout/activity_feedback_0", R.layout.activity_feedback);
      sKeys.put("layout/activity_just_settings_password_0", R.layout.activity_just_settings_password);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      // Uses the other module's R id, matching the activity_main entry in layoutIndexes. If this
      // id differed, getLayoutId would return an id that layoutIndexes does not know, and
      // getDataBinder would return null for it.
      sKeys.put("layout/activity_main_0", com.cssq.base.R.layout.activity_main);
      sKeys.put("layout/activity_permission_guide_new_0", R.layout.activity_permission_guide_new);
      sKeys.put("layout/activity_person_0", R.layout.activity_person);
      sKeys.put("layout/activity_phone_backup_0", R.layout.activity_phone_backup);
      sKeys.put("layout/activity_phone_privacy_0", R.layout.activity_phone_privacy);
      sKeys.put("layout/activity_preview_image_0", R.layout.activity_preview_image);
      sKeys.put("layout/activity_preview_out_image_0", R.layout.activity_preview_out_image);
      sKeys.put("layout/activity_select_app_icon_0", R.layout.activity_select_app_icon);
      sKeys.put("layout/activity_set_0", R.layout.activity_set);
      sKeys.put("layout/activity_set_password_0", R.layout.activity_set_password);
      sKeys.put("layout/activity_settings_password_0", R.layout.activity_settings_password);
      sKeys.put("layout/activity_settings_tips_password_0", R.layout.activity_settings_tips_password);
      sKeys.put("layout/activity_sms_login_0", R.layout.activity_sms_login);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/activity_vip_0", R.layout.activity_vip);
      sKeys.put("layout/activity_webview_0", R.layout.activity_webview);
      sKeys.put("layout/dialog_agreement_strict_mode_0", R.layout.dialog_agreement_strict_mode);
      sKeys.put("layout/dialog_avatar_0", R.layout.dialog_avatar);
      sKeys.put("layout/dialog_change_icon_0", R.layout.dialog_change_icon);
      sKeys.put("layout/dialog_change_icon_success_0", R.layout.dialog_change_icon_success);
      sKeys.put("layout/dialog_common_list_0", R.layout.dialog_common_list);
      sKeys.put("layout/dialog_common_update_info_0", R.layout.dialog_common_update_info);
      sKeys.put("layout/dialog_discount_expires_0", R.layout.dialog_discount_expires);
      sKeys.put("layout/dialog_guide_0", R.layout.dialog_guide);
      sKeys.put("layout/dialog_home_add_app_0", R.layout.dialog_home_add_app);
      sKeys.put("layout/dialog_home_bottom_0", R.layout.dialog_home_bottom);
      sKeys.put("layout/dialog_nickname_0", R.layout.dialog_nickname);
      sKeys.put("layout/dialog_open_vip_0", R.layout.dialog_open_vip);
      sKeys.put("layout/dialog_permission_call_show_0", R.layout.dialog_permission_call_show);
      sKeys.put("layout/dialog_permission_tips_0", R.layout.dialog_permission_tips);
      sKeys.put("layout/dialog_permission_top_tips_0", R.layout.dialog_permission_top_tips);
      sKeys.put("layout/dialog_remove_app_0", R.layout.dialog_remove_app);
      sKeys.put("layout/dialog_service_0", R.layout.dialog_service);
      sKeys.put("layout/dialog_sex_0", R.layout.dialog_sex);
      sKeys.put("layout/dialog_to_set_open_0", R.layout.dialog_to_set_open);
      sKeys.put("layout/dialog_unlock_0", R.layout.dialog_unlock);
      sKeys.put("layout/dialog_update_app_name_0", R.layout.dialog_update_app_name);
      sKeys.put("layout/dialog_vip_0", R.layout.dialog_vip);
      sKeys.put("layout/dialog_yinsi_confirm_0", R.layout.dialog_yinsi_confirm);
      sKeys.put("layout/dialog_yinsi_new_0", R.layout.dialog_yinsi_new);
      sKeys.put("layout/flow_item_layout_0", R.layout.flow_item_layout);
      sKeys.put("layout/fragment_demo_0", R.layout.fragment_demo);
      sKeys.put("layout/fragment_diary_0", R.layout.fragment_diary);
      sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout/fragment_home_vp_0", R.layout.fragment_home_vp);
      sKeys.put("layout/fragment_mine_0", R.layout.fragment_mine);
      sKeys.put("layout/fragment_preview_image_0", R.layout.fragment_preview_image);
      sKeys.put("layout/fragment_step_one_0", R.layout.fragment_step_one);
      sKeys.put("layout/fragment_step_three_0", R.layout.fragment_step_three);
      sKeys.put("layout/fragment_step_two_0", R.layout.fragment_step_two);
      sKeys.put("layout/include_splash_layout_loading_0", R.layout.include_splash_layout_loading);
      sKeys.put("layout/include_title_bar_0", R.layout.include_title_bar);
      sKeys.put("layout/item_agreement_0", R.layout.item_agreement);
      sKeys.put("layout/item_app_list_0", R.layout.item_app_list);
      sKeys.put("layout/item_app_title_0", R.layout.item_app_title);
      sKeys.put("layout/item_change_icon_0", R.layout.item_change_icon);
      sKeys.put("layout/item_diary_0", R.layout.item_diary);
      sKeys.put("layout/item_home_0", R.layout.item_home);
      sKeys.put("layout/item_phone_backup_0", R.layout.item_phone_backup);
      sKeys.put("layout/item_phone_backup_title_0", R.layout.item_phone_backup_title);
      sKeys.put("layout/item_settings_pwd_0", R.layout.item_settings_pwd);
      sKeys.put("layout/item_vip_0", R.layout.item_vip);
      // Final entry. HashMap keeps one value per key, so a duplicate key put here would silently
      // replace the earlier value.
      sKeys.put("layout/layout_loading_dialog_0", R.layout.layout_loading_dialog);
    }
  }
}
