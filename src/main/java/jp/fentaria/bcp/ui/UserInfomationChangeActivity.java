/*
 * Lets a person either create a new account or edit the signed-in user's profile, depending on a
 * static mode flag that newIntent sets before the screen is launched. In edit mode the stored
 * values are fetched from the server into the origin fields and shown in the form. Every edit,
 * switch toggle, pick or spinner choice re-runs onUserInputed. That method calls the setup
 * methods, which copy values into newUserModel and userInfoModel (null means unchanged) and enable
 * the complete button. Completing then runs a chain of confirm dialogs and requests: existence
 * check, creation, login and saving in create mode, or a single change request in edit mode.
 */
package jp.fentaria.bcp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.eaglesakura.lib.android.game.util.GameUtil;

import java.util.Calendar;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.MapCodeModel;
import jp.fentaria.bcp.model.PlatformType;
import jp.fentaria.bcp.model.calendar.DateModel;
import jp.fentaria.bcp.model.company.CompanySummaryModel;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.user.UserCheckResultModel;
import jp.fentaria.bcp.model.user.UserConnectInfoModel;
import jp.fentaria.bcp.model.user.UserDetailModel;
import jp.fentaria.bcp.model.user.UserInfomationChangeModel;
import jp.fentaria.bcp.model.user.UserLoginModel;
import jp.fentaria.bcp.model.user.UserLoginResultModel;
import jp.fentaria.bcp.model.user.UserMakeRequestModel;
import jp.fentaria.bcp.model.user.UserMakeRequestResultModel;
import jp.fentaria.bcp.util.Util;

import org.apache.commons.lang.math.NumberUtils;

public class UserInfomationChangeActivity extends BaseActivity {
	/**
	 * Mode flag shared by all instances, because it is static: whichever value the latest
	 * newIntent call wrote decides titles, labels, validation and the completion path.
	 */
	static boolean isCreateUser = false;

	/**
	 * Request code for the prefecture pick started in clickTodoufukenButton, whose result is
	 * handled by resultTodoufukenSelected.
	 */
	static final int REQUEST_SELECT_TODOUFUKEN = 12544 + 3;

	/** 都道府県リスト */
	MapCodeModel[] todofukenList;

	/** 元 氏名の値 */
	String originName = "";
	/**
	 * The origin values hold what the server returned, with "" meaning no value; the setup methods
	 * compare the form against them, so in create mode, where they stay empty, any non-empty entry
	 * counts as a change.
	 */
	String originTodofuken = "";
	String originAddress = "";
	String originBirthYear = "";
	String originGender = "";
	String originTel = "";
	boolean originConnect;

	/** 作成したユーザ情報 */
	UserMakeRequestModel newUserModel = new UserMakeRequestModel();

	/** 変更するユーザ情報 */
	UserInfomationChangeModel userInfoModel = new UserInfomationChangeModel();

	/** 表示メッセージ */
	String compliteText;

	/** 登録ボタン */
	Button completeButton;

	/** ユーザID */
	TextView userIDTextView;

	/**
	 * Hidden in onAfterViews, but its checked state still drives setupConnect and the rule that
	 * prefecture and address are required.
	 */
	Switch connectSwitch;

	Spinner genderSelector;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The prefecture list built below is used in three places: the picker, the name-to-code
		// lookup, and the index lookup from the server's code.
		super.onCreate(savedInstanceState);

		if (isCreateUser) {
			setActionbarTitle(android.R.drawable.ic_menu_preferences, "ユーザ作成", false);

		} else {
			setActionbarTitle(android.R.drawable.ic_menu_preferences, "ユーザ情報修正", false);

		}

		// 都道府県リストを作成
		todofukenList = MapCodeModel.getTodoufukenCodes();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onAfterViews() {
		// Uses completeButton and userIDTextView directly, so those views must already be bound
		// when this runs.
		super.onAfterViews();

		AQuery q = new AQuery(this);
		q.id(R.id.name_label).text(Html.fromHtml("氏名 [<FONT color = \"#FF0000\">必須</FONT>]"));
		q.id(R.id.todofuken_label).text(Html.fromHtml("都道府県"));
		q.id(R.id.address_label).text(Html.fromHtml("住所"));

		if (isCreateUser) {
			completeButton.setText("ユーザ作成");

			q.id(R.id.message_label).text("新規ユーザを作成します");
			q.id(R.id.userID_label).text(Html.fromHtml("ユーザID (メールアドレス)[<FONT color = \"#FF0000\">必須</FONT>]"));
			q.id(R.id.password_label).text(Html.fromHtml("パスワード [<FONT color = \"#FF0000\">必須</FONT>]"));

		} else {
			completeButton.setText("ユーザ情報修正");

			q.id(R.id.message_label).text("ユーザ情報を修正します");
			q.id(R.id.login_message_label).gone();
			q.id(R.id.userID_label).text(Html.fromHtml("ユーザID"));
			q.id(R.id.password_label).text(Html.fromHtml("パスワード"));

			// ユーザID(変更不可)の設定
			userIDTextView.setText(UserDatabase.loadSelf(this, getSetting()).getUniqueId());
			// Removing the key listener stops keyboard editing of the ID, and the gray background
			// marks the field as read-only.
			userIDTextView.setKeyListener(null);
			userIDTextView.setBackgroundColor(Color.LTGRAY);

			// ユーザネームを設定
			originName = UserDatabase.loadSelf(this, getSetting()).getName();

			// 接続の設定
			loadConnectData(null);

		}

		// 連携関連の要素を非表示にする
		q.id(R.id.connect_janpi_label).gone();
		q.id(R.id.connect_personfinder_label).gone();
		q.id(R.id.connect_switch).gone();

		// The spinner needs its adapter before any selection is set, and before setupGender reads
		// the selected item.
		updateSelectorsUI();

	}

	/**
	 * サーバから連携情報をロードする
	 */
	public void loadConnectData(RequestSave save) {
		// Each retry calls this method again with the saved request. Cancelling the retry closes
		// the screen, because edit mode has no original values to compare against without this
		// response.
		ProgressModelRequestListener<UserConnectInfoModel> listener //
		= new ProgressModelRequestListener<UserConnectInfoModel>(this, save) {
			@Override
			public void onSuccessResponse(UserConnectInfoModel response) {
				onReceiveConnectInfo(response);
			}

			@Override
			protected void onRetryStart(RequestSave save, ApiErrorModel error, VolleyError e) {
				loadConnectData(save);
			}

			@Override
			protected void onRetryCanceled() {
				finish();
			}
		};
		listener.setMessage(getString(R.string.common_network_progress));
		listener.setRequest(getAPI().getUserAPI().getConnectInfo(listener)).showDialog();
	}

	/**
	 * 情報を受信した
	 * 
	 * @param response
	 */
	protected void onReceiveConnectInfo(UserConnectInfoModel response) {
		// Only the exact string "1" means connected; any other value leaves originConnect false.
		if (response.isConnect.equals("1")) {
			originConnect = true;
		} else {
			originConnect = false;
		}

		if (!GameUtil.isEmpty(response.todofuken)) {
			originTodofuken = todofukenList[Integer.parseInt(response.todofuken) - 1].name;
		} else {
			originTodofuken = "";
		}

		originAddress = response.address;

		originBirthYear = response.yearOfBirth;

		if (!GameUtil.isEmpty(response.sex)) {
			// "0" maps to male and any other non-empty code to female, which mirrors the "0"/"1"
			// codes that setupGender sends back.
			if (response.sex.equals("0")) {
				originGender = "男性";
			} else {
				originGender = "女性";
			}
		} else {
			originGender = "";
		}

		originTel = response.tel;

		// Fields are written only when a value exists, so empty values leave the placeholder texts
		// in place; the setup methods map those placeholders back to "".
		AQuery q = new AQuery(this);

		// ユーザー名変更
		q.id(R.id.username_text).text(originName);

		// スイッチの設定
		connectSwitch.setChecked(originConnect);

		// 都道府県変更
		if (originTodofuken.length() > 0) {
			q.id(R.id.pickarea_todoufuken).text(originTodofuken);
		}

		// 住所変更
		if (originAddress.length() > 0) {
			q.id(R.id.address_text).text(originAddress);
		}

		// 生年変更
		if (originBirthYear.length() > 0) {
			q.id(R.id.pick_birthyear).text(originBirthYear);
		}

		// 性別変更
		if (originGender.length() > 0) {
			if (originGender.equals("男性")) {
				// Spinner positions follow the adapter order from updateSelectorsUI: 0 is the
				// prompt, 1 is male and 2 is female.
				genderSelector.setSelection(1);
			} else {
				genderSelector.setSelection(2);
			}

		} else {
			genderSelector.setSelection(0);
		}

		// 電話番号変更
		if (originTel.length() > 0) {
			q.id(R.id.telnumber_text).text(originTel);
		}

	}

	/**
	 * スピナーを更新する
	 */
	void updateSelectorsUI() {
		// The adapter is built only once, so calling this again does not append the three entries
		// a second time.
		if (genderSelector.getAdapter() == null) {
			ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(
					this,
					R.layout.view_custom_spinneritem);
			sexAdapter.setDropDownViewResource(R.layout.view_custom_spinnerdropdown);
			sexAdapter.add("性別を選択");
			sexAdapter.add("男性");
			sexAdapter.add("女性");
			genderSelector.setAdapter(sexAdapter);
		}
	}

	/**
	 * ユーザID登録情報を更新する newUserModel.idを構築する
	 */
	boolean setupUserID() {
		// Used only in create mode; an empty field leaves id null and returns false, which keeps
		// the complete button disabled.
		newUserModel.id = null;
		AQuery q = new AQuery(this);
		String text = q.id(R.id.userID_text).getText().toString();
		if (!GameUtil.isEmpty(text)) {
			newUserModel.id = text;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ユーザ名について設定を構築する。 newUserModel.nameに適切な値が保持される。
	 */
	boolean setupUsername() {
		// Fields are reset to null first, so a value that was edited back to its original stops
		// being sent. An emptied name also counts as no change, because a name cannot be cleared.
		newUserModel.name = userInfoModel.name = newUserModel.name = null;
		AQuery q = new AQuery(this);
		String text = q.id(R.id.username_text).getText().toString();
		if (!GameUtil.isEmpty(text) && !originName.equals(text)) {
			newUserModel.name = userInfoModel.name = text;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * パスワードについて設定を構築する。 newUserModel.passwordに適切な値が保持される。
	 */
	boolean setupPassword() {
		// Password has no original value, so any non-empty entry is treated as a change in both
		// models.
		newUserModel.password = userInfoModel.password = newUserModel.password = null;
		AQuery q = new AQuery(this);
		String text = q.id(R.id.password_text).getText().toString();
		if (!GameUtil.isEmpty(text)) {
			newUserModel.password = userInfoModel.password = text;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 連携承認について設定を構築する。 newUserModel.isConnectに適切な値が保持される。
	 */
	boolean setupConnect() {
		// In create mode "1" or "0" is always set; in edit mode a value is set only when the
		// switch differs from originConnect.
		userInfoModel.isConnect = newUserModel.isConnect = null;
		if (isCreateUser || connectSwitch.isChecked() != originConnect) {
			if (connectSwitch.isChecked()) {
				newUserModel.isConnect = userInfoModel.isConnect = "1";
			} else {
				newUserModel.isConnect = userInfoModel.isConnect = "0";
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 都道府県について設定を構築する。 newUserModel.todofukenに適切な値が保持される。
	 */
	boolean setupTodofuken() {
		userInfoModel.todofuken = newUserModel.todofuken = null;

		AQuery q = new AQuery(this);
		String todofukenText = q.id(R.id.pickarea_todoufuken).getText().toString();

		// The placeholder becomes "" before the comparison. For example, if the original is 東京都
		// and the field is back on the placeholder, the texts differ, the lookup returns null, and
		// "" is sent to clear the prefecture.
		if (todofukenText.equals("都道府県を選択")) {
			todofukenText = "";
		}

		if (!originTodofuken.equals(todofukenText)) {
			String code = getTodofukenCode(todofukenText);

			if (!GameUtil.isEmpty(code)) {
				userInfoModel.todofuken = newUserModel.todofuken = code;
			} else {
				userInfoModel.todofuken = newUserModel.todofuken = "";
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 住所について設定を構築する。 newUserModel.addressに適切な値が保持される。
	 */
	boolean setupAddress() {
		// An address that differs from the original is sent as-is, including "" when the field was
		// emptied, which clears it on the server.
		userInfoModel.address = newUserModel.address = null;
		AQuery q = new AQuery(this);
		String text = q.id(R.id.address_text).getText().toString();
		if (!originAddress.equals(text)) {
			if (text.length() > 0) {
				userInfoModel.address = newUserModel.address = text;
			} else {
				userInfoModel.address = newUserModel.address = "";
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 生年について設定を構築する。 newUserModel.yearOfBirthに適切な値が保持される。
	 */
	boolean setupBirthYear() {
		userInfoModel.yearOfBirth = newUserModel.yearOfBirth = null;
		AQuery q = new AQuery(this);
		String text = q.id(R.id.pick_birthyear).getText().toString();
		// The placeholder counts as empty, so an unset year matches an empty original and is not
		// reported as a change.
		if (text.equals("生年を選択")) {
			text = "";
		}

		if (!originBirthYear.equals(text)) {
			userInfoModel.yearOfBirth = newUserModel.yearOfBirth = text;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 性別について設定を構築する。 newUserModel.sexに適切な値が保持される。
	 */
	boolean setupGender() {
		userInfoModel.sex = newUserModel.sex = null;
		// Without an adapter there is no selected item to read, so the gender is treated as
		// unchanged.
		if (genderSelector.getAdapter() == null) {
			return false;
		}

		String text = genderSelector.getSelectedItem().toString();

		if (text.equals("性別を選択")) {
			text = "";
		}

		// Example: if the original is male and female is now selected, sex becomes "1". Choosing
		// the prompt when a gender was stored sends "" to clear it.
		if (!originGender.equals(text)) {
			if (text.equals("男性")) {
				userInfoModel.sex = newUserModel.sex = "0";
			} else if (text.equals("女性")) {
				userInfoModel.sex = newUserModel.sex = "1";
			} else {
				userInfoModel.sex = newUserModel.sex = "";
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 電話番号について設定を構築する。 newUserModel.telに適切な値が保持される。
	 */
	boolean setupTel() {
		// Any difference from originTel is sent, including an emptied field.
		userInfoModel.tel = newUserModel.tel = null;
		AQuery q = new AQuery(this);
		String text = q.id(R.id.telnumber_text).getText().toString();
		if (!originTel.equals(text)) {
			userInfoModel.tel = newUserModel.tel = text;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * UIに何かが入力された場合。
	 * 各要素の準備をして、問題なければボタンが有効になる。
	 */
	void onUserInputed() {
		// 都道府県、住所に値が設定されているか確認
		AQuery q = new AQuery(this);
		// The prefecture and address texts are read here separately, because the connect rule
		// below checks the form itself and not the models.
		String todofukenText = q.id(R.id.pickarea_todoufuken).getText().toString();

		if (todofukenText.equals("都道府県を選択")) {
			todofukenText = "";
		}

		String addressText = q.id(R.id.address_text).getText().toString();

		// Create mode requires all three of ID, name and password. The if-statements avoid && so
		// every setup method still runs and rebuilds its model field, even after one has failed.
		if (isCreateUser) {
			boolean valid = true;

			if (!setupUserID()) valid = false;
			if (!setupUsername()) valid = false;
			if (!setupPassword()) valid = false;

			// ついでに他の設定も行う
			setupConnect();
			setupTodofuken();
			setupAddress();
			setupBirthYear();
			setupGender();
			setupTel();

			// With the connect switch on, a missing prefecture or address disables the button
			// whatever else is valid.
			if (connectSwitch.isChecked() && (GameUtil.isEmpty(todofukenText) || GameUtil.isEmpty(addressText))) {
				valid = false;
			}

			completeButton.setEnabled(valid);

		} else {
			// Edit mode enables the button if any single field changed; every setup call still
			// runs, so both models reflect the whole form.
			boolean valid = false;

			if (setupUsername()) valid = true;
			if (setupPassword()) valid = true;
			if (setupConnect()) valid = true;
			if (setupTodofuken()) valid = true;
			if (setupAddress()) valid = true;
			if (setupBirthYear()) valid = true;
			if (setupGender()) valid = true;
			if (setupTel()) valid = true;

			if (connectSwitch.isChecked() && (GameUtil.isEmpty(todofukenText) || GameUtil.isEmpty(addressText))) {
				valid = false;
			}

			completeButton.setEnabled(valid);
		}

	}

	/**
	 * Each input handler below only re-runs onUserInputed, so the models and the button state are
	 * rebuilt after every edit.
	 */
	void editedID() {
		onUserInputed();
	}

	void editedName() {
		onUserInputed();
	}

	void editedPassword() {
		onUserInputed();
	}

	void clickConnectSwitch() {
		onUserInputed();
	}

	void editedAddress() {
		onUserInputed();
	}

	void editedTel() {
		onUserInputed();
	}

	/** 都道府県ボタン */
	protected void clickTodoufukenButton() {
		// The full prefecture list is handed to the picker; the chosen title comes back through
		// resultTodoufukenSelected.
		startActivityForResult(CodePickActivity.newPickIntent(this, todofukenList), REQUEST_SELECT_TODOUFUKEN);
	}

	protected void resultTodoufukenSelected(int resultCode, Intent data) {
		// A cancelled pick or a missing result leaves the field as it was and skips revalidation.
		if (resultCode == RESULT_OK && data != null) {
			AQuery q = new AQuery(this);
			q.id(R.id.pickarea_todoufuken).text(CodePickActivity.getSelectedTitle(data));
			onUserInputed();
		}
	}

	/** 生年ボタン */
	protected void clickBirthYearButton() {

		final AQuery q = new AQuery(this);
		// Only the year of the picked date is kept; month and day are ignored.
		DatePickDialog datePickDialog = new DatePickDialog(this, new DatePickDialog.SelectedListener() {
			@Override
			public void onDateSelected(int year, int month, int day) {
				q.id(R.id.pick_birthyear).text(String.valueOf(year));
				onUserInputed();
			}
		});
		datePickDialog.setTitle("生年");

		DateModel initial = new DateModel();

		String defaultYearOfBirth = q.id(R.id.pick_birthyear).getText().toString();

		// A numeric year already shown opens the picker one year later, so 1980 opens at 1981;
		// otherwise the picker starts thirty years before the current year.
		if (NumberUtils.isNumber(defaultYearOfBirth)) {
			initial.year = Integer.parseInt(defaultYearOfBirth) + 1;
		} else {
			initial.year = Calendar.getInstance().get(Calendar.YEAR) - 30;
		}

		datePickDialog.show(initial);
	}

	void genderSelected(boolean fromUser) {
		onUserInputed();
	}

	/** 完了ボタン */
	void clickCompleteButton(View v) {
		// キーボードを閉じる
		View focus = findViewById(R.id.container).findFocus();
		// Closing the keyboard first keeps it from covering the confirmation dialog.
		Util.closeIME(focus, this);

		// Both paths send the models as the last onUserInputed built them, which is also when the
		// button was enabled.
		if (isCreateUser) {
			createUser();
		} else {
			updateUser();
		}
	}

	/**
	 * Nothing is sent until the user confirms; OK starts the chain existence check, then creation,
	 * then login.
	 */
	private void createUser() {
		AlertDialog.Builder builder = Util.newAlertBuilder(this);
		builder.setMessage("ユーザを新規作成しますが、よろしいですか？");
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ユーザIDが既にサーバに存在しているかどうかを確認
				startUserCheck(null);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * ユーザIDが存在しないことを確認する
	 * 
	 * @param save
	 */
	private void startUserCheck(RequestSave save) {
		ProgressModelRequestListener<UserCheckResultModel> listener //
		= new ProgressModelRequestListener<UserCheckResultModel>(this, save) {
			@Override
			public void onSuccessResponse(UserCheckResultModel response) {
				// An existing ID stops the chain with an alert that names it; otherwise creation
				// starts with a fresh request.
				if (response.exist) {
					showAlertDialog(getString(R.string.usermake_useridexist, newUserModel.id));
				} else {
					startUserCreate(null);
				}
			}

			@Override
			protected void onRetryStart(RequestSave save, ApiErrorModel error, VolleyError e) {
				startUserCheck(save);
			}
		};

		listener.setMessage(getString(R.string.usermake_useridcheck));
		listener.setRequest(getAPI().getUserAPI().existCheck(listener, newUserModel.id)).showDialog();
	}

	/**
	 * ユーザ作成を行なう
	 * 
	 * @param save
	 */
	private void startUserCreate(RequestSave save) {
		ProgressModelRequestListener<UserMakeRequestResultModel> listener //
		= new ProgressModelRequestListener<UserMakeRequestResultModel>(this, save) {

			@Override
			public void onSuccessResponse(UserMakeRequestResultModel response) {
				// On success the same ID and password are used to log in; on failure a toast is
				// shown and the screen stays open.
				if (response.isSuccess) {
					login(null);

				} else {
					compliteText = "ユーザの作成に失敗しました";
					compliteFinish();
				}
			}

			@Override
			protected void onRetryStart(RequestSave save, ApiErrorModel error, VolleyError e) {
				startUserCreate(save);
			}
		};
		listener.setRequest(getAPI().getUserAPI().makeNewUser(listener, newUserModel)).showDialog();
	}

	/**
	 * ログインを行なう
	 * 
	 * @param save
	 */
	private void login(RequestSave save) {
		// The login model reuses the credentials from newUserModel plus the stored push token. If
		// valid() rejects it, a toast is shown and no request is made.
		UserLoginModel model = new UserLoginModel();
		model.id = newUserModel.id;
		model.password = newUserModel.password;
		model.gcmRegisterId = getSetting().getGcmToken();
		model.platformType = PlatformType.Android;

		if (!model.valid()) {
			toast("通信エラーです", true);
			return;
		}

		ProgressModelRequestListener<UserLoginResultModel> listener //
		= new ProgressModelRequestListener<UserLoginResultModel>(this, save) {

			@Override
			public void onSuccessResponse(UserLoginResultModel response) {
				writeLoginDatabase(response);
			}

			@Override
			protected void onRetryStart(RequestSave save, ApiErrorModel error, VolleyError e) {
				login(save);
			}
		};
		listener.setMessage(getString(R.string.login_progress));
		listener.setRequest(getAPI().getUserAPI().login(listener, model)).showDialog();

	}

	/**
	 * ログイン結果を保存する
	 * 
	 * @param response
	 */
	void writeLoginDatabase(UserLoginResultModel response) {
		// The finally block pairs popProgress with pushProgress even if saving the login or
		// starting the next screen throws.
		try {
			pushProgress();
			getSetting().onLogin(response);
			onLoginCompleted();
		} finally {
			popProgress();
		}
	}

	/**
	 * ログインが完了した
	 */
	private void onLoginCompleted() {
		// 利用規約を表示する
		startActivity(new Intent(this, Util.annotation(TermsOfUseActivity.class)));
		// Finishing after starting the terms screen removes this form from the back stack.
		finish();
	}

	/**
	 * 情報を更新する場合
	 */
	private void updateUser() {
		// The list names every field whose userInfoModel value is non-null, which are exactly the
		// fields the setup methods marked as changed.
		String message = "下記の情報を変更しますが、よろしいですか？";
		if (userInfoModel.name != null) {
			message += "\n・氏名";
		}
		if (userInfoModel.password != null) {
			message += "\n・パスワード";
		}
		if (userInfoModel.isConnect != null) {
			message += "\n・連携承認";
		}
		if (userInfoModel.todofuken != null) {
			message += "\n・都道府県";
		}
		if (userInfoModel.address != null) {
			message += "\n・住所";
		}
		if (userInfoModel.yearOfBirth != null) {
			message += "\n・生年";
		}
		if (userInfoModel.sex != null) {
			message += "\n・性別";
		}
		if (userInfoModel.tel != null) {
			message += "\n・電話番号";
		}

		AlertDialog.Builder builder = Util.newAlertBuilder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startInfomationChange(null);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	private void startInfomationChange(RequestSave save) {
		ProgressModelRequestListener<UserMakeRequestResultModel> listener //
		= new ProgressModelRequestListener<UserMakeRequestResultModel>(this, save) {

			@Override
			public void onSuccessResponse(UserMakeRequestResultModel response) {
				// Only name and connect state are copied into the locally stored user; each block
				// reloads the stored user and passes the edited detail along with its unchanged
				// company summary to onUpdateUser.
				if (response.isSuccess) {
					// ネームを変更した場合
					if (userInfoModel.name != null) {
						User user = UserDatabase.loadSelf(getBaseContext(), getSetting());
						UserDetailModel userDetail = user.getUserDetailModel();
						userDetail.name = userInfoModel.name;

						CompanySummaryModel summaryModel = user.getCompanyModel();
						getSetting().onUpdateUser(userDetail, summaryModel);
					}

					// 連携承認を変更した場合
					if (userInfoModel.isConnect != null) {
						User user = UserDatabase.loadSelf(getBaseContext(), getSetting());
						UserDetailModel userDetail = user.getUserDetailModel();

						if (userInfoModel.isConnect.equals("1")) {
							userDetail.isConnect = true;
						} else {
							userDetail.isConnect = false;
						}
						CompanySummaryModel summaryModel = user.getCompanyModel();
						getSetting().onUpdateUser(userDetail, summaryModel);

					}

					compliteText = "更新しました";
					compliteFinish();
					// The screen closes only on success; after a failure it stays open so the user
					// can try again.
					finish();

				} else {
					compliteText = "更新できませんでした";
					compliteFinish();
				}
			}

			@Override
			protected void onRetryStart(RequestSave save, ApiErrorModel error, VolleyError e) {
				startInfomationChange(save);
			}
		};

		listener.setRequest(getAPI().getUserAPI().changeUserInfo(listener, userInfoModel)).showDialog();
	}

	/**
	 * 完了メッセージを表示する
	 */
	private void compliteFinish() {
		// Shows whatever compliteText the calling path set just before.
		toast(String.format("%s", compliteText), true);
	}

	/** PersonFinderリンク */
	void clickPersonfinderLink(View v) {
		// Opens an external terms page in a browser through startUrl.
		startUrl("https://www.google.com/intl/ja/policies/terms/");
	}

	/** Janpiリンク */
	void clickJanpiLink(View v) {
		// Opens another external terms page the same way.
		startUrl("http://anpi.jp/info/agreement.html");
	}

	private void startUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The new-task flag lets the view intent start even from a context that is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Linear search by display name; it returns null for empty text or no match, and
	 * setupTodofuken turns that null into "".
	 */
	private String getTodofukenCode(String todofukenText) {
		String code = null;
		if (todofukenText.length() > 0) {
			for (int i = 0; i < todofukenList.length; i++) {
				if (todofukenList[i].name.equals(todofukenText)) {
					code = todofukenList[i].id;
					break;
				}
			}

		}
		return code;
	}

	/**
	 * Writes the static mode flag as a side effect, because the returned intent itself carries no
	 * mode, so this must be called before the activity starts.
	 */
	public static Intent newIntent(Context context, boolean newUser) {
		Intent intent = new Intent(context, Util.annotation(UserInfomationChangeActivity.class));
		isCreateUser = newUser;
		return intent;
	}
}
