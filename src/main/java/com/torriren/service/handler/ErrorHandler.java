/*
 * Turns a numeric server error code into a short toast, with the caller's hint as a prefix and a
 * string resource picked by the code. Codes that match no case show the hint alone. Code -207
 * shows nothing at all.
 */
package com.torriren.service.handler;

import android.content.Context;
import android.widget.Toast;

import com.torriren.PiaoaoApplication;
import com.torriren.R;

public class ErrorHandler {
	// Shows a toast for a server error code, prefixed with the given hint.
	public static void show(String flag, int errorcode) {
		// The application's base context ties the toast to no activity. Toast.makeText must still
		// run on a thread with a Looper, normally the main thread.
		Context context = PiaoaoApplication.getInstance().getBaseContext();

		// Each case matches one exact code and ends in break, so one call shows at most one toast.
		// A new case written without break would also show the next case's toast. The cases are in
		// no numeric order, so search by value before adding a code.
		switch (errorcode) {
		case -1400:
			// Every case but one builds hint, colon, then resource text. For example,
			// show("Register", -209) displays "Register:" followed by the invalid_email string. A
			// string is looked up only in the case that matched.
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.circlename_reserved), Toast.LENGTH_SHORT)
					.show();
			break;
		case -1300:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.nickname_reserved), Toast.LENGTH_SHORT).show();
			break;
		case -1501:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.sns_has_bind), Toast.LENGTH_SHORT).show();
			break;
		// The blank line under this label changes nothing; code -1100 still reaches the toast
		// below.
		case -1100:

			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.client_version_too_low), Toast.LENGTH_SHORT)
					.show();
			break;
		// Breaks without a toast, so not even the hint appears, unlike the default case.
		case -207:
			break;
		case -1000:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.no_author), Toast.LENGTH_SHORT).show();
			break;
		case -250:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.too_much_exp), Toast.LENGTH_SHORT).show();
			break;
		case -301:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.safe_question_not_be_choosen), Toast.LENGTH_SHORT)
					.show();
			break;
		case -912:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();
			break;
		case -245:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.mail_already_confirm), Toast.LENGTH_SHORT).show();
			break;
		case -911:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.ticket_error), Toast.LENGTH_SHORT).show();
			break;
		case -199:
			// This is the one positive-looking code above -200; it is handled like any other exact
			// match.
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.can_not_connect_server), Toast.LENGTH_SHORT)
					.show();
			break;
		case -235:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.circle_already_exit), Toast.LENGTH_SHORT)
					.show();
			break;
		case -236:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.circle_closed), Toast.LENGTH_SHORT).show();
			break;
		case -234:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.circle_not_exit), Toast.LENGTH_SHORT).show();
			break;
		case -202:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.content_empty_error), Toast.LENGTH_SHORT).show();
			break;
		case -237:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.data_not_exit), Toast.LENGTH_SHORT).show();
			break;
		case -231:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.group_already_exit), Toast.LENGTH_SHORT).show();
			break;
		case -230:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.group_not_exit), Toast.LENGTH_SHORT).show();
			break;
		case -229:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.group_name_too_long), Toast.LENGTH_SHORT).show();
			break;
		case -200:
			// -200, -201 and -202 are separate cases, since each exact value needs its own label.
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.invalid_command), Toast.LENGTH_SHORT).show();
			break;
		case -213:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.invalid_device), Toast.LENGTH_SHORT).show();
			break;
		case -209:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
			break;
		case -224:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.invalid_group_name), Toast.LENGTH_SHORT).show();
			break;
		case -210:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.invalid_nick_name), Toast.LENGTH_SHORT).show();
			break;
		case -201:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.invalid_param), Toast.LENGTH_SHORT).show();
			break;
		case -208:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.invalid_user_name), Toast.LENGTH_SHORT).show();
			break;
		case -221:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.too_much_attend_group), Toast.LENGTH_SHORT)
					.show();
			break;
		case -500:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.internal_server_error), Toast.LENGTH_SHORT)
					.show();
			break;
		case -222:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.too_much_follow_group), Toast.LENGTH_SHORT)
					.show();
			break;
		case -218:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.relation_exit_already), Toast.LENGTH_SHORT)
					.show();
			break;
		case -219:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.relation_not_exit), Toast.LENGTH_SHORT).show();
			break;
		case -203:
			// The only case without a colon: show("Send", -203) displays "Send" followed directly
			// by the repeat_same_msg_frequently string.
			Toast.makeText(context, flag + context.getResources().getString(R.string.repeat_same_msg_frequently), Toast.LENGTH_SHORT)
					.show();
			break;
		case -600:
			// Each toast uses the short duration, and toasts shown in quick succession queue and
			// appear one after another.
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.server_busy), Toast.LENGTH_SHORT).show();
			break;
		case -223:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.too_many_groups), Toast.LENGTH_SHORT).show();
			break;
		case -211:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.too_much_contact), Toast.LENGTH_SHORT).show();
			break;
		case -220:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.too_much_star), Toast.LENGTH_SHORT).show();
			break;
		case -215:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.user_already_exit_in_contact_list),
					Toast.LENGTH_SHORT).show();
			break;
		case -205:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.user_not_exit), Toast.LENGTH_SHORT).show();
			break;
		case -216:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.user_not_exit_in_contact_list), Toast.LENGTH_SHORT)
					.show();
			break;
		case -225:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.user_not_exit_in_group), Toast.LENGTH_SHORT)
					.show();
			break;
		case -206:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.user_not_online), Toast.LENGTH_SHORT).show();
			break;
		case -212:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.value_already_set), Toast.LENGTH_SHORT).show();
			break;
		case -204:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.email_same_error), Toast.LENGTH_SHORT).show();
			break;
		case -240:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.invalid_msg_score), Toast.LENGTH_SHORT).show();
			break;
		case -400:
			// The last mapped code; anything after this falls to the default below.
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.melrirel_not_exit), Toast.LENGTH_SHORT).show();
			break;
		case -217:
			Toast.makeText(context, flag + ":" + context.getResources().getString(R.string.not_find_friend_request), Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			// Any other value, including zero and positive codes, shows only the hint, so an
			// unmapped server code still gives the user the caller's text.
			Toast.makeText(context, flag, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
