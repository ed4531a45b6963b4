/*
 * Lets the user pick a school level, a grade and a subject by tapping buttons, highlights the
 * current pick in each group, and hands the picks back to the caller as an activity result. Every
 * tap goes through one click listener, which records the tapped button as the new pick for its
 * group, calls ChangeButtonBackground to repaint and re-lay the rows, and only then stores it as
 * the old pick. The three old/new button pairs are the shared state between the listener and the
 * repaint method. The label strings are read from the buttons only when the confirm text is
 * tapped.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 选择课程界面
 */
public class ChooseSubjectActivityCommon extends Activity {
	/**
	 * Tapping this closes the screen without setting a result.
	 */
	private ImageView backImageView;
	private Button sschoolBtn, mschoolBtn, hschoolBtn;// 小学、初中、高中
	private Button grade1Btn, grade2Btn, grade3Btn, grade4Btn, grade5Btn,
			grade6Btn;// 年级
	private Button yuwenButton, shuxueButton, yingyuButton, wuliButton,
			huaxueButton, shengwuButton, zhengzhiButton, lishiButton,
			diliButton, aoshuButton, yinyueButton, meishuButton;// 点击选择科目

	/**
	 * Filled from button labels only on confirm. Between confirms, grade and subject can also be
	 * set to null by the repaint when their button is hidden. A value from an earlier confirm
	 * stays until it is overwritten or cleared.
	 */
	private String typeSchool, grade, subject;
	private TextView ensureTextView;
	/**
	 * Rows of grade and subject buttons whose visibility depends on the chosen school level.
	 */
	private LinearLayout chooseschool_123grade, chooseschool_456grade,
			chooseschool_ysw_layout, chooseschool_whs_layout,
			chooseschool_zsd_layout, chooseschool_aym_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choosesubject);
		init();
	}

	/**
	 * Binds every view from the layout and attaches one shared listener, so each tap is told apart
	 * only by view id in onClick.
	 */
	private void init() {
		backImageView = (ImageView) findViewById(R.id.choosesubject_back);

		chooseschool_123grade = (LinearLayout) findViewById(R.id.chooseschool_123grade);
		chooseschool_456grade = (LinearLayout) findViewById(R.id.chooseschool_456grade);
		chooseschool_ysw_layout = (LinearLayout) findViewById(R.id.chooseschool_ysw_layout);
		chooseschool_whs_layout = (LinearLayout) findViewById(R.id.chooseschool_whs_layout);
		chooseschool_zsd_layout = (LinearLayout) findViewById(R.id.chooseschool_zsd_layout);
		chooseschool_aym_layout = (LinearLayout) findViewById(R.id.chooseschool_aym_layout);

		sschoolBtn = (Button) findViewById(R.id.chooseschool_smallschool);
		mschoolBtn = (Button) findViewById(R.id.chooseschool_middleschool);
		hschoolBtn = (Button) findViewById(R.id.chooseschool_highschool);
		// 年级
		grade1Btn = (Button) findViewById(R.id.chooseschool_grade1);
		grade2Btn = (Button) findViewById(R.id.chooseschool_grade2);
		grade3Btn = (Button) findViewById(R.id.chooseschool_grade3);
		grade4Btn = (Button) findViewById(R.id.chooseschool_grade4);
		grade5Btn = (Button) findViewById(R.id.chooseschool_grade5);
		grade6Btn = (Button) findViewById(R.id.chooseschool_grade6);

		yuwenButton = (Button) findViewById(R.id.chooseschool_yuwen);
		shuxueButton = (Button) findViewById(R.id.chooseschool_shuxue);
		yingyuButton = (Button) findViewById(R.id.chooseschool_yinyu);
		wuliButton = (Button) findViewById(R.id.chooseschool_wuli);
		huaxueButton = (Button) findViewById(R.id.chooseschool_huaxue);
		shengwuButton = (Button) findViewById(R.id.chooseschool_shengwu);
		zhengzhiButton = (Button) findViewById(R.id.chooseschool_zhengzhi);
		lishiButton = (Button) findViewById(R.id.chooseschool_lishi);
		diliButton = (Button) findViewById(R.id.chooseschool_dili);
		aoshuButton = (Button) findViewById(R.id.chooseschool_aoshu);
		yinyueButton = (Button) findViewById(R.id.chooseschool_yinyue);
		meishuButton = (Button) findViewById(R.id.chooseschool_meishu);

		ensureTextView = (TextView) findViewById(R.id.choosesubject_ensure);

		MyOnClickListener listener = new MyOnClickListener();
		backImageView.setOnClickListener(listener);

		sschoolBtn.setOnClickListener(listener);
		mschoolBtn.setOnClickListener(listener);
		hschoolBtn.setOnClickListener(listener);
		grade1Btn.setOnClickListener(listener);
		grade2Btn.setOnClickListener(listener);
		grade3Btn.setOnClickListener(listener);
		grade4Btn.setOnClickListener(listener);
		grade5Btn.setOnClickListener(listener);
		grade6Btn.setOnClickListener(listener);
		yuwenButton.setOnClickListener(listener);
		shuxueButton.setOnClickListener(listener);
		yingyuButton.setOnClickListener(listener);
		wuliButton.setOnClickListener(listener);
		huaxueButton.setOnClickListener(listener);
		shengwuButton.setOnClickListener(listener);
		zhengzhiButton.setOnClickListener(listener);
		lishiButton.setOnClickListener(listener);
		diliButton.setOnClickListener(listener);
		aoshuButton.setOnClickListener(listener);
		yinyueButton.setOnClickListener(listener);
		meishuButton.setOnClickListener(listener);
		ensureTextView.setOnClickListener(listener);
	}

	/**
	 * One new/old pair per group. While a tap is handled, old holds the previous pick and new
	 * holds the tapped button. After the tap both point to the same button, so repainting that
	 * group again grays and then reds the same button and leaves it red.
	 */
	private Button newSchoolButton, oldSchoolButton, newGradeButton,
			oldGradeButton, newSubjectButton, oldSubjectButton;

	/**
	 * Runs on every tap, not only school taps, so all three groups are repainted each time.
	 * Graying old before painting new matters: when the same button is tapped twice, old equals
	 * new and the button ends up red.
	 */
	private void ChangeButtonBackground() {
		if (oldSchoolButton != null) {
			oldSchoolButton.setBackgroundResource(R.drawable.bg_gray_biankuang);
		}

		if (newSchoolButton != null) {
			newSchoolButton.setBackgroundResource(R.drawable.bg_red_biankuang);
		}

		if (oldGradeButton != null) {
			oldGradeButton.setBackgroundResource(R.drawable.bg_gray_biankuang);
		}

		if (newGradeButton != null) {
			newGradeButton.setBackgroundResource(R.drawable.bg_red_biankuang);
		}

		if (oldSubjectButton != null) {
			oldSubjectButton.setBackgroundResource(R.drawable.bg_gray_biankuang);
		}

		if (newSubjectButton != null) {
			newSubjectButton
					.setBackgroundResource(R.drawable.bg_red_biankuang);
		}
		// Layout is re-applied on every click, not only school clicks. Before any school is
		// picked, newSchoolButton is null and the else branch runs. Primary school shows all six
		// grades plus music and art, and hides the whs and zsd rows. The other schools show three
		// grades and those rows. A grade or subject picked in a row that is now hidden is dropped.
		if (newSchoolButton == sschoolBtn) {
			chooseschool_123grade.setVisibility(View.VISIBLE);
			chooseschool_456grade.setVisibility(View.VISIBLE);
			chooseschool_ysw_layout.setVisibility(View.VISIBLE);
			chooseschool_aym_layout.setVisibility(View.VISIBLE);
			chooseschool_whs_layout.setVisibility(View.GONE);
			chooseschool_zsd_layout.setVisibility(View.GONE);
			yinyueButton.setVisibility(View.VISIBLE);
			meishuButton.setVisibility(View.VISIBLE);
		} else {
			chooseschool_123grade.setVisibility(View.VISIBLE);
			chooseschool_456grade.setVisibility(View.GONE);
			chooseschool_ysw_layout.setVisibility(View.VISIBLE);
			chooseschool_aym_layout.setVisibility(View.VISIBLE);
			chooseschool_whs_layout.setVisibility(View.VISIBLE);
			chooseschool_zsd_layout.setVisibility(View.VISIBLE);
			yinyueButton.setVisibility(View.GONE);
			meishuButton.setVisibility(View.GONE);

		}
		// isShown is false when the button or any parent row is GONE. Clearing both references and
		// the field means a later confirm sees no grade and asks for one. For example, grade 5 is
		// picked under primary school and then middle school is tapped: the 456 row is hidden, so
		// the grade is cleared.
		if (oldGradeButton != null && !oldGradeButton.isShown()) {
			oldGradeButton.setBackgroundResource(R.drawable.bg_gray_biankuang);
			oldGradeButton = newGradeButton = null;
			grade = null;
		}
		// The same rule applies to subjects. Music or art picked under primary school is dropped
		// when another school level is chosen, because both buttons are set to GONE.
		if (oldSubjectButton != null && !oldSubjectButton.isShown()) {
			oldSubjectButton.setBackgroundResource(R.drawable.bg_gray_biankuang);
			oldSubjectButton = newSubjectButton = null;
			subject = null;
		}
	}

	/**
	 * Inner class, so it reads and writes the activity's pick fields directly.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatch relies on resource ids, so each id must belong to exactly one bound view.
			switch (v.getId()) {
			case R.id.choosesubject_back:
				finish();
				break;
			// The new pick is set before the repaint and the old one after it. The repaint
			// therefore sees the previous pick as old and grays it, and the next tap sees this
			// pick as old.
			case R.id.chooseschool_smallschool:
				newSchoolButton = sschoolBtn;
				ChangeButtonBackground();
				oldSchoolButton = sschoolBtn;
				break;
			case R.id.chooseschool_middleschool:
				newSchoolButton = mschoolBtn;
				ChangeButtonBackground();
				oldSchoolButton = mschoolBtn;
				break;
			case R.id.chooseschool_highschool:
				newSchoolButton = hschoolBtn;
				ChangeButtonBackground();
				oldSchoolButton = hschoolBtn;
				break;
			case R.id.chooseschool_grade1:
				newGradeButton = grade1Btn;
				ChangeButtonBackground();
				oldGradeButton = grade1Btn;
				break;
			case R.id.chooseschool_grade2:
				newGradeButton = grade2Btn;
				ChangeButtonBackground();
				oldGradeButton = grade2Btn;
				break;
			case R.id.chooseschool_grade3:
				newGradeButton = grade3Btn;
				ChangeButtonBackground();
				oldGradeButton = grade3Btn;
				break;
			case R.id.chooseschool_grade4:
				newGradeButton = grade4Btn;
				ChangeButtonBackground();
				oldGradeButton = grade4Btn;
				break;
			case R.id.chooseschool_grade5:
				newGradeButton = grade5Btn;
				ChangeButtonBackground();
				oldGradeButton = grade5Btn;
				break;
			case R.id.chooseschool_grade6:
				newGradeButton = grade6Btn;
				ChangeButtonBackground();
				oldGradeButton = grade6Btn;
				break;
			case R.id.chooseschool_yuwen:
				newSubjectButton = yuwenButton;
				ChangeButtonBackground();
				oldSubjectButton = yuwenButton;
				break;
			case R.id.chooseschool_shuxue:
				newSubjectButton = shuxueButton;
				ChangeButtonBackground();
				oldSubjectButton = shuxueButton;
				break;
			case R.id.chooseschool_yinyu:
				newSubjectButton = yingyuButton;
				ChangeButtonBackground();
				oldSubjectButton = yingyuButton;
				break;
			case R.id.chooseschool_wuli:
				newSubjectButton = wuliButton;
				ChangeButtonBackground();
				oldSubjectButton = wuliButton;
				break;
			case R.id.chooseschool_huaxue:
				newSubjectButton = huaxueButton;
				ChangeButtonBackground();
				oldSubjectButton = huaxueButton;
				break;
			case R.id.chooseschool_shengwu:
				newSubjectButton = shengwuButton;
				ChangeButtonBackground();
				oldSubjectButton = shengwuButton;
				break;
			case R.id.chooseschool_zhengzhi:
				newSubjectButton = zhengzhiButton;
				ChangeButtonBackground();
				oldSubjectButton = zhengzhiButton;
				break;
			case R.id.chooseschool_lishi:
				newSubjectButton = lishiButton;
				ChangeButtonBackground();
				oldSubjectButton = lishiButton;
				break;
			case R.id.chooseschool_dili:
				newSubjectButton = diliButton;
				ChangeButtonBackground();
				oldSubjectButton = diliButton;
				break;
			case R.id.chooseschool_aoshu:
				newSubjectButton = aoshuButton;
				ChangeButtonBackground();
				oldSubjectButton = aoshuButton;
				break;
			case R.id.chooseschool_yinyue:
				newSubjectButton = yinyueButton;
				ChangeButtonBackground();
				oldSubjectButton = yinyueButton;
				break;
			case R.id.chooseschool_meishu:
				newSubjectButton = meishuButton;
				ChangeButtonBackground();
				oldSubjectButton = meishuButton;
				break;
			case R.id.choosesubject_ensure:
				// Values come from the button labels. A field is cleared only when the school level
				// hides its pick.
				if (oldSchoolButton != null) {
					typeSchool = oldSchoolButton.getText().toString();
				}
				if (oldGradeButton != null) {
					grade = oldGradeButton.getText().toString();
				}
				if (oldSubjectButton != null) {
					subject = oldSubjectButton.getText().toString();
				}
				// Checks run in school, grade, subject order, and only the first missing pick is
				// reported. The result is set only when all three are non-empty.
				if (TextUtils.isEmpty(typeSchool)) {
					Toast.makeText(ChooseSubjectActivityCommon.this, "请选择年级",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(grade)) {
					Toast.makeText(ChooseSubjectActivityCommon.this, "请选择年级",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(subject)) {

					Toast.makeText(ChooseSubjectActivityCommon.this, "请选择科目",
							Toast.LENGTH_SHORT).show();
				} else {
					// The grade extra joins the school label and the grade label with nothing
					// between them, for example labels "X" and "Y" give "XY". The subject extra is
					// the subject button's label.
					setResult(MatchActivity.RESULT_CODE_CHOOSE_SUBJECT_OK,
							new Intent(ChooseSubjectActivityCommon.this,
									MatchActivity.class)
									.putExtra("grade", typeSchool + grade)
									.putExtra("subject", subject));
					// Closing right after setResult makes the caller receive the result code and
					// extras in its result callback.
					finish();
				}
				break;
			}
		}
	}
}
