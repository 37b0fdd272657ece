package com.cyvorio.teacher.modules.common;

/**
 * 题型、年级、学科的名称。
 * Question types read from the screens that handle them: 0 single and 1 multiple choice, 2 free
 * answer, 3/4/7 written answers, 8 composition (a photographed answer), 9 translation, 11-13 option
 * types, of which 12 and 13 carry a trunk with sub-questions.
 */
public class QuestionTypes {

	private static final int[] TYPES = {0, 1, 11, 3, 4, 7, 12, 13, 9, 2, 8};

	private static final String[] TYPE_NAMES = {
			"选择", "多项选择", "主观", "填空", "问答填空", "", "", "应用", "作文", "翻译", "", "判断", "理解", "完型填空"};

	/**
	 * Grade codes in display order, first grade to the last year of senior school.
	 */
	public static final String[] gradeCodes = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

	private static final String[] GRADE_NAMES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
			"七年级", "八年级", "九年级", "高一", "高二", "高三"};

	/**
	 * Subject codes as the subject picker uses them.
	 */
	private static final String[] SUBJECT_NAMES = {"数学", "语文", "英语", "物理", "化学", "生物", "历史", "地理",
			"政治", "信息技术"};

	public static String getTypeName(int questionType) {
		if (questionType >= 0 && questionType < TYPE_NAMES.length && TYPE_NAMES[questionType].length() > 0) {
			return TYPE_NAMES[questionType];
		}
		return "其他";
	}

	/**
	 * The types in the order their groups are listed.
	 */
	public static int[] getTypes() {
		return TYPES.clone();
	}

	/**
	 * Whether a question of this type is a trunk whose answers are its sub-questions.
	 */
	public static boolean hasSubQuestions(int type) {
		return type == 12 || type == 13;
	}

	public static String getGradeName(String gradeCode) {
		for (int i = 0; i < gradeCodes.length; i++) {
			if (gradeCodes[i].equals(gradeCode)) {
				return GRADE_NAMES[i];
			}
		}
		return "";
	}

	public static String getGradeName(int gradeCode) {
		return getGradeName(String.valueOf(gradeCode));
	}

	public static String getSubjectName(int subjectCode) {
		if (subjectCode >= 0 && subjectCode < SUBJECT_NAMES.length) {
			return SUBJECT_NAMES[subjectCode];
		}
		return "";
	}
}
