package game.syronor.sendmail;

public final class R
{
	private R() {}

	public static final class string
	{
		private string() {}

		public static int sm_button_cancel = 0x7f0f00da;
		public static int sm_button_faq = 0x7f0f00db;
		public static int sm_button_inquiry = 0x7f0f00dc;
		public static int sm_dialog_body = 0x7f0f00dd;
		public static int sm_dialog_title = 0x7f0f00de;
		public static int sm_faq_url = 0x7f0f00df;
		public static int sm_mail_body = 0x7f0f00e0;
		public static int sm_version = 0x7f0f00e1;
	}
}
