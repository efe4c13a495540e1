package com.mitetia.sdk.cxMeasure;

public final class R {
    private R() {}

    public static final class attr {

        public static final int state_warning = 2130969095;

        private attr() {}
    }

    public static final class bool {

        public static final int FORESEE_is_landscape = 2131034112;

        public static final int isTablet = 2131034122;

        private bool() {}
    }
    public static final class color {

        public static final int FORESEE_black_transparent = 2131099648;

        public static final int FORESEE_blue = 2131099649;

        public static final int FORESEE_blue_dark = 2131099650;

        public static final int FORESEE_border_grey = 2131099651;

        public static final int FORESEE_contact_button_pressed = 2131099652;

        public static final int FORESEE_contact_button_shade = 2131099653;

        public static final int FORESEE_dark_grey = 2131099654;

        public static final int FORESEE_dark_grey_transparent = 2131099655;

        public static final int FORESEE_dim_transparent = 2131099656;

        public static final int FORESEE_grey = 2131099657;

        public static final int FORESEE_invite_body = 2131099658;

        public static final int FORESEE_invite_border = 2131099659;

        public static final int FORESEE_invite_footer = 2131099660;

        public static final int FORESEE_invite_title = 2131099661;

        public static final int FORESEE_opaque_black = 2131099662;

        public static final int FORESEE_red_warning = 2131099663;

        public static final int FORESEE_shadow = 2131099664;

        public static final int FORESEE_text_link = 2131099665;

        public static final int FORESEE_white = 2131099666;

        private color() {}
    }
    public static final class dimen {

        public static final int button_elevation_material = 2131165303;

        public static final int button_pressed_z_material = 2131165304;

        public static final int FORESEE_invite_border_inside = 2131165184;

        public static final int FORESEE_invite_border_outside = 2131165185;

        public static final int FORESEE_invite_contact_button_height = 2131165186;

        public static final int FORESEE_invite_contact_button_padding = 2131165187;

        public static final int FORESEE_invite_contact_button_text_size = 2131165188;

        public static final int FORESEE_invite_corner_radius = 2131165189;

        public static final int FORESEE_invite_empty_area_height = 2131165190;

        public static final int FORESEE_invite_enter_field_padding = 2131165191;

        public static final int FORESEE_invite_fullscreen_bottom_padding_height = 2131165192;

        public static final int FORESEE_invite_header_height = 2131165193;

        public static final int FORESEE_invite_header_height_big = 2131165194;

        public static final int FORESEE_invite_header_width = 2131165195;

        public static final int FORESEE_invite_header_width_big = 2131165196;

        public static final int FORESEE_invite_image_height = 2131165197;

        public static final int FORESEE_invite_image_holder_height = 2131165198;

        public static final int FORESEE_invite_image_holder_width = 2131165199;

        public static final int FORESEE_invite_image_margin_top_big = 2131165200;

        public static final int FORESEE_invite_image_margin_top_small = 2131165201;

        public static final int FORESEE_invite_image_width = 2131165202;

        public static final int FORESEE_invite_inner_x_button_container_height = 2131165203;

        public static final int FORESEE_invite_inner_x_button_container_margin = 2131165204;

        public static final int FORESEE_invite_inner_x_button_container_width = 2131165205;

        public static final int FORESEE_invite_inner_x_button_height = 2131165206;

        public static final int FORESEE_invite_inner_x_button_width = 2131165207;

        public static final int FORESEE_invite_margin_footer = 2131165208;

        public static final int FORESEE_invite_margin_internal_items = 2131165209;

        public static final int FORESEE_invite_margin_internal_items_small = 2131165210;

        public static final int FORESEE_invite_margin_outside_fix = 2131165211;

        public static final int FORESEE_invite_margin_outside_min = 2131165212;

        public static final int FORESEE_invite_standard_button_padding = 2131165213;

        public static final int FORESEE_invite_submit_button_padding = 2131165214;

        public static final int FORESEE_invite_text_attribution = 2131165215;

        public static final int FORESEE_invite_text_body = 2131165216;

        public static final int FORESEE_invite_text_body_big = 2131165217;

        public static final int FORESEE_invite_text_footer = 2131165218;

        public static final int FORESEE_invite_text_footer_big = 2131165219;

        public static final int FORESEE_invite_text_title = 2131165220;

        public static final int FORESEE_invite_text_title_big = 2131165221;

        public static final int FORESEE_invite_x_button_height = 2131165222;

        public static final int FORESEE_invite_x_button_margin = 2131165223;

        public static final int FORESEE_invite_x_button_width = 2131165224;

        private dimen() {}
    }

    public static final class drawable {

        public static final int foresee_contact_button = 2131230939;

        public static final int foresee_contact_button_normal = 2131230940;

        public static final int foresee_contact_button_pressed = 2131230941;

        public static final int foresee_custom_logo = 2131230942;

        public static final int foresee_edit_text_border = 2131230943;

        public static final int foresee_edit_text_shape = 2131230944;

        public static final int foresee_email_icon = 2131230945;

        public static final int foresee_phone_icon = 2131230946;

        public static final int foresee_rounded_corner_rectangle = 2131230947;

        public static final int foresee_survey_x_button = 2131230948;

        public static final int foresee_x_button = 2131230949;

        private drawable() {}
    }

    public static final class id {

        public static final int FORESEE_button_email_caption = 2131361797;

        public static final int FORESEE_button_one = 2131361798;

        public static final int FORESEE_button_sms_caption = 2131361799;

        public static final int FORESEE_button_two = 2131361800;

        public static final int FORESEE_button_x = 2131361801;

        public static final int FORESEE_container_body = 2131361802;

        public static final int FORESEE_container_buttons = 2131361803;

        public static final int FORESEE_custom_header = 2131361804;

        public static final int FORESEE_custom_logo = 2131361805;

        public static final int FORESEE_custom_logo_holder = 2131361806;

        public static final int FORESEE_edittext_contact_details = 2131361807;

        public static final int FORESEE_feedback_main_layout = 2131361808;

        public static final int FORESEE_inner_button_x_container = 2131361809;

        public static final int FORESEE_invite_area = 2131361810;

        public static final int FORESEE_invite_content_container = 2131361811;

        public static final int FORESEE_invite_fullscreen_bottom_padding = 2131361812;

        public static final int FORESEE_invite_fullscreen_top_padding = 2131361813;

        public static final int FORESEE_invite_header = 2131361814;

        public static final int FORESEE_invite_main_layout = 2131361815;

        public static final int FORESEE_survey_toolbar = 2131361816;

        public static final int FORESEE_survey_webview_placeholder = 2131361817;

        public static final int FORESEE_textview_body = 2131361818;

        public static final int FORESEE_textview_error = 2131361819;

        public static final int FORESEE_textview_footer = 2131361820;

        public static final int FORESEE_textview_terms = 2131361821;

        public static final int FORESEE_textview_title = 2131361822;

        private id() {}
    }

    public static final class layout {

        public static final int foresee_invite = 2131558498;

        public static final int foresee_invite_base = 2131558499;

        public static final int foresee_invite_body_contact = 2131558500;

        public static final int foresee_invite_body_contact_details = 2131558501;

        public static final int foresee_invite_body_standard = 2131558502;

        public static final int foresee_invite_buttons_contact = 2131558503;

        public static final int foresee_invite_buttons_standard = 2131558504;

        public static final int foresee_invite_buttons_submit = 2131558505;

        public static final int foresee_survey_base = 2131558506;

        private layout() {}
    }

    public static final class menu {

        public static final int foresee_survey_menu = 2131623936;

        private menu() {}
    }

    public static final class raw {

        public static final int webviewmasking = 2131820569;

        private raw() {}
    }

    public static final class string {

        public static final int FORESEE_Feedback_Survey_Title = 2131886080;

        public static final int FORESEE_Invite_Contact_Description = 2131886081;

        public static final int FORESEE_Invite_Contact_EmailOnlyInvitePage_Body = 2131886082;

        public static final int FORESEE_Invite_Contact_EmailPage_EmailHint = 2131886083;

        public static final int FORESEE_Invite_Contact_EmailPage_EmailType = 2131886084;

        public static final int FORESEE_Invite_Contact_EmailPage_EmptyEmailError = 2131886085;

        public static final int FORESEE_Invite_Contact_EmailPage_InvalidEmailInputError = 2131886086;

        public static final int FORESEE_Invite_Contact_EmailPage_Submit = 2131886087;

        public static final int FORESEE_Invite_Contact_InvitePage_Body = 2131886088;

        public static final int FORESEE_Invite_Contact_InvitePage_EmailMeSurvey = 2131886089;

        public static final int FORESEE_Invite_Contact_InvitePage_TextMeSurvey = 2131886090;

        public static final int FORESEE_Invite_Contact_InvitePage_Title = 2131886091;

        public static final int FORESEE_Invite_Contact_TextPage_EmptyPhoneNumberError = 2131886092;

        public static final int FORESEE_Invite_Contact_TextPage_InvalidPhoneNumberInputError = 2131886093;

        public static final int FORESEE_Invite_Contact_TextPage_MessageDataRatesWarning = 2131886094;

        public static final int FORESEE_Invite_Contact_TextPage_SMSDisclosuresLinkText = 2131886095;

        public static final int FORESEE_Invite_Contact_TextPage_Submit = 2131886096;

        public static final int FORESEE_Invite_Contact_TextPage_TextHint = 2131886097;

        public static final int FORESEE_Invite_Contact_TextPage_TextType = 2131886098;

        public static final int FORESEE_Invite_Description = 2131886099;

        public static final int FORESEE_Invite_ExitSurvey_AcceptButton = 2131886100;

        public static final int FORESEE_Invite_ExitSurvey_DeclineButton = 2131886101;

        public static final int FORESEE_Invite_ExitSurvey_InvitePage_Body = 2131886102;

        public static final int FORESEE_Invite_ExitSurvey_InvitePage_Title = 2131886103;

        public static final int FORESEE_Invite_InSession_AcceptButton = 2131886104;

        public static final int FORESEE_Invite_InSession_DeclineButton = 2131886105;

        public static final int FORESEE_Invite_InSession_InvitePage_Body = 2131886106;

        public static final int FORESEE_Invite_InSession_InvitePage_Title = 2131886107;

        public static final int FORESEE_Invite_ThankYouPage_CloseThisWindow = 2131886108;

        public static final int FORESEE_Invite_ThankYouPage_Description = 2131886109;

        public static final int FORESEE_Invite_ThankYouPage_ReachOut = 2131886110;

        public static final int FORESEE_Invite_ThankYouPage_ReturnToApp = 2131886111;

        public static final int FORESEE_Invite_ThankYouPage_ThankYou = 2131886112;

        public static final int FORESEE_Misc_AppName = 2131886113;

        public static final int FORESEE_Misc_Attribution = 2131886114;

        public static final int FORESEE_Misc_CloseButtonDescription = 2131886115;

        public static final int FORESEE_Misc_CustomLogoDescription = 2131886116;

        public static final int FORESEE_Misc_CustomMasterHeaderDescription = 2131886117;

        public static final int FORESEE_Misc_ErrorDialogButton = 2131886118;

        public static final int FORESEE_Misc_ErrorDialogTitle = 2131886119;

        public static final int FORESEE_Misc_ForeSeeLogoDescription = 2131886120;

        public static final int FORESEE_Misc_PrivacyPolicy = 2131886121;

        public static final int FORESEE_Misc_ProgressMessage = 2131886122;

        public static final int FORESEE_Misc_SmsTermsUrl = 2131886123;

        public static final int FORESEE_Misc_TermsUrl = 2131886124;

        public static final int FORESEE_Misc_WebLoadURLNotSupportedMessage = 2131886125;

        public static final int FORESEE_Misc_WebLoadURLNotWhitelistedErrorMessage = 2131886126;

        public static final int FORESEE_Notification_Invite_BigText = 2131886127;

        public static final int FORESEE_Notification_Invite_Text = 2131886128;

        public static final int FORESEE_Notification_Invite_Title = 2131886129;

        public static final int FORESEE_Notification_NotificationChannelDescription = 2131886130;

        public static final int FORESEE_Notification_NotificationChannelName = 2131886131;

        public static final int FORESEE_Notification_Survey_InviteText = 2131886132;

        public static final int FORESEE_Notification_Survey_LinkBigText = 2131886133;

        public static final int FORESEE_Notification_Survey_LinkText = 2131886134;

        public static final int FORESEE_Notification_Survey_LinkTitle = 2131886135;

        public static final int FORESEE_Survey_CloseButtonText = 2131886136;

        public static final int FORESEE_Survey_LoadErrorMessage = 2131886137;

        public static final int FORESEE_Survey_LoadErrorTitle = 2131886138;

        public static final int FORESEE_Survey_NavBarTitle = 2131886139;

        public static final int FORESEE_Survey_RequestNotSentErrorMessage = 2131886140;

        public static final int FORESEE_Survey_RequestNotSentErrorTitle = 2131886141;

        public static final int FORESEE_WebLoadErrorMessage = 2131886142;

        public static final int FORESEE_WebLoadErrorTitle = 2131886143;

        private string() {}
    }

    public static final class style {

        public static final int FORESEE_text_default = 2131951862;

        public static final int FORESEE_text_light = 2131951863;

        public static final int ForeSee_NoActionBar = 2131951866;

        private style() {}
    }

    public static final class styleable {

        public static final int[] status = {2130969095};

        public static final int status_state_warning = 0;

        private styleable() {}
    }
}
