/*
 * Builds the entries for a teacher or student section grid: each public String constant is a key,
 * and createNSectionItem turns a key into an NSectionItem carrying that key, a drawable resource
 * id and a display title. Most titles come from string resources through ResUtils.getString, a few
 * are literal text, and one branch calls BaseActivity.isHanWangType with App.getContext() at call
 * time. Keys without a branch produce null, so callers that build a list from stored keys must
 * skip null results.
 */
package com.valdavio.littleant.modle;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.utils.ResUtils;

public class NSectionItem {
	/**
	 * Holds the key the item was built from; createNSectionItem stores the caller's string as
	 * given, which for the substring branches may be longer than the matching constant.
	 */
	private String section;
	/**
	 * Holds a drawable resource id from R.drawable; it stays 0 when no icon was set, as for the
	 * test_ar key.
	 */
	private int icon;
	/**
	 * Holds the text shown for the entry, either resolved from a string resource or given as a
	 * literal.
	 */
	private String title;
	/**
	 * Keys are compared by their string values, not by field names, so changing a value here
	 * changes which stored keys still resolve; teacher keys mostly start with teacher_ and student
	 * keys with student_.
	 */
	public static final String teacher_publish_homework = "teacher_publish_homework";
	public static final String teacher_pigai_homework = "teacher_pigai_homework";
	public static final String teacher_homework_tongji = "teacher_homework_tongji";
	public static final String tab_zizhuxuexi = "teacher_zizhuxuexi";
	public static final String tab_xueqingfenxi = "teacher_xueqingfenxi";
	// 老师端
	public static final String tab_tiwenchi = "teacher_tiwenchi";
	public static final String tab_self_huida = "teacher_self_huida";
	public static final String tab_local_class = "teacher_local_class";
	public static final String tab_video_class = "teacher_video_class";
	public static final String tab_class_huigu = "teacher_class_huigu";
	public static final String tab_self_space = "teacher_self_space";
	public static final String tab_shoucang = "teacher_shoucang";
	public static final String tab_liwu = "teacher_liwu";
	public static final String tab_jiaoxuejindu = "teacher_jiaoxuejindu";
	public static final String tab_subject = "teacher_subject";
	public static final String tab_notes = "teacher_notes";
	public static final String tab_jiaoanVideo = "teacher_jiaoanVideo";
	public static final String tab_record_weike = "teacher_record_weike";
	public static final String tab_kaoqin = "teacher_kaoqin";
	public static final String tab_discuss = "teacher_discuss";
	/**
	 * Field name and value differ here and on the next line: tab_zujuan holds teacher_shijuan and
	 * tab_fabushijuan holds teacher_kaoshi, so persisted keys use the values.
	 */
	public static final String tab_zujuan = "teacher_shijuan";
	public static final String tab_fabushijuan = "teacher_kaoshi";
	public static final String tab_teacher_space = "teacher_teacher_space";
	public static final String tab_teacher_more_jiaoxue = "teacher_more_jiaoxue";
	public static final String tab_ant_cloud = "teacher_ant_cloud";
	public static final String tab_class_elearning = "teacher_class_elearning";
	public static final String tab_class_shouhuan = "teacher_class_shouhuan";
	/**
	 * These two values begin with tab_ rather than teacher_, and both are matched with contains,
	 * so any key holding the text also resolves to them.
	 */
	public static final String tab_teacher_structure_role = "tab_teacher_structure_role";
	public static final String tab_teacher_biu = "tab_teacher_biu";
    /**
     * Matched with contains below and given the same BIU title and icon as tab_teacher_biu.
     */
    public static final String tab_manage_jiaose = "tab_jiaose";
	public static final String tab_teacher_hongbao = "teacher_hongbao";
	/**
	 * Excluded by name from the generic test branch; only the last branch of createNSectionItem
	 * handles it.
	 */
	public static final String tab_test = "test_ar";

	public static final String tab_clazz_brand = "clazz_brand";

	public static final String tab_text_search = "tab_text_search";//搜索

	// 学生端
	public static final String tab_student_homework_tongji = "student_homework_tongji";
	public static final String tab_student_daizuo_homework = "student_daizuo_homework";
	public static final String tab_student_local_class = "student_local_class";
	public static final String tab_student_video_class = "student_video_class";
	public static final String tab_student_class_huigu = "student_class_huigu";
	public static final String tab_student_video_huigu = "student_video_huigu";
	public static final String tab_student_resourse = "student_resourse";
	public static final String tab_student_discuss = "student_discuss";
    public static final String tab_student_wanzhuan_subject = "student_wanzhuan_subject";
	public static final String tab_student_kaoshi = "student_kaoshi";
	public static final String tab_student_teacher_space = "student_teacher_space";
	public static final String tab_student_hongbao = "student_hongbao";
	public static final String tab_student_close_class = "student_close_class";
	/**
	 * The field name is spelled studnet, but only the value student_live_broadcast is compared.
	 */
	public static final String tab_studnet_live_broadcast = "student_live_broadcast";
	public static final String tab_student_elearning = "student_elearning";
	public static final String tab_student_jiaoxueguanli = "student_jiaoxue_guanli";
	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * Walks an if/else chain and returns the first match, so the order of branches decides which
	 * one wins. Exact equals checks come first for most keys. Later branches use contains, so a
	 * key such as teacher_ant_cloud_2 still yields the ant cloud entry, with section
	 * teacher_ant_cloud_2. A null section throws NullPointerException at the first equals call,
	 * and any key that no branch accepts returns null.
	 */
	public static NSectionItem createNSectionItem(String section) {
		// Each branch creates its own object, so each non-null result is a new instance and no
		// item is shared between callers.
		NSectionItem item = null;
		// Most branches below follow one pattern: create the item, set the given section, set an
		// R.drawable icon and resolve an R.string title through ResUtils.
		if (section.equals(teacher_publish_homework)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.ic_buzhi_zuoye);
			item.setTitle(ResUtils.getString(R.string.assign_homework));
		} else if (section.equals(teacher_pigai_homework)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.ic_pigai_zuoye);
			item.setTitle(ResUtils.getString(R.string.correcting_homework));
		} else if (section.equals(teacher_homework_tongji)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.ic_zuoye_tongji);
			item.setTitle(ResUtils.getString(R.string.homework_statistics));
		} else if (section.equals(tab_tiwenchi)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_tiwen_tab);
			item.setTitle(ResUtils.getString(R.string.question_pool));
		} else if (section.equals(tab_self_huida)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_answer_tab);
			item.setTitle(ResUtils.getString(R.string.my_answer));
		} else if (section.equals(tab_local_class)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.ic_kaiqi_ketang);
			item.setTitle(ResUtils.getString(R.string.open_class));
		} else if (section.equals(tab_video_class)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_video_class);
			item.setTitle(ResUtils.getString(R.string.open_live_class));
		} else if (section.equals(tab_class_huigu)) {
			// The teacher and student class review entries share one icon and title but keep
			// different section keys, so they stay distinct to anything that compares getSection.
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_class_huigu_tab);
			item.setTitle(ResUtils.getString(R.string.class_review));
		} else if (section.equals(tab_self_space)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_self_space);
			item.setTitle(ResUtils.getString(R.string.my_space));
		} else if (section.equals(tab_teacher_space)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_teacher_space);
			item.setTitle(ResUtils.getString(R.string.teacher_space));
		} else if (section.equals(tab_shoucang)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.ic_collect);
			item.setTitle(ResUtils.getString(R.string.collection));
		} else if (section.equals(tab_notes)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.ic_notes);
			item.setTitle(ResUtils.getString(R.string.note));
		}else if (section.equals(tab_liwu)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_gift_tab);
		    item.setTitle(ResUtils.getString(R.string.my_gift));
		} else if (section.equals(tab_xueqingfenxi)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_xueqingfenxi);
		    item.setTitle(ResUtils.getString(R.string.learning_situation_analysis));
		} else if (section.equals(tab_zizhuxuexi)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_self_study_tongji);
		    item.setTitle(ResUtils.getString(R.string.self_study_statistics));
		} else if (section.equals(tab_kaoqin)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_biaoyang_tab_bg);
		    item.setTitle(ResUtils.getString(R.string.student_evaluation));
		} else if (section.equals(tab_jiaoxuejindu)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.ic_tiku);
		    item.setTitle(ResUtils.getString(R.string.lesson_plan));
		}else if (section.equals(tab_jiaoanVideo)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_knowledge_point);
		    item.setTitle(ResUtils.getString(R.string.resource_library));
		}else if (section.equals(tab_subject)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_knowledge_ppt);
		    item.setTitle(ResUtils.getString(R.string.subject_library));
		} else if (section.equals(tab_record_weike)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_record_weike);
		    item.setTitle(ResUtils.getString(R.string.recording_micro_classroom));
		} else if (section.equals(tab_discuss)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_discuss_tab);
		    item.setTitle(ResUtils.getString(R.string.investigation));
		} else if (section.equals(tab_zujuan)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_exam);
		    item.setTitle(ResUtils.getString(R.string.edit_paper));
		} else if (section.equals(tab_fabushijuan)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_exam_shijian);
		    item.setTitle(ResUtils.getString(R.string.examination));
		} else if (section.equals(tab_student_local_class)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.ic_kaike_teacher);
		    item.setTitle(ResUtils.getString(R.string.this_school_classroom));
		} else if (section.equals(tab_student_video_class)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_video_class);
		    item.setTitle(ResUtils.getString(R.string.live_class));
		} else if (section.equals(tab_student_class_huigu)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_class_huigu_tab);
		    item.setTitle(ResUtils.getString(R.string.class_review));
		} else if (section.equals(tab_student_video_huigu)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_video_class_huigu);
		    item.setTitle(ResUtils.getString(R.string.live_review));
		} else if (section.equals(tab_student_daizuo_homework)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.ic_daizuo_zuoye);
		    item.setTitle(ResUtils.getString(R.string.not_doing_homework));
		} else if (section.equals(tab_student_homework_tongji)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.ic_zuoye_tongji);
		    item.setTitle(ResUtils.getString(R.string.homework_statistics));
		} else if (section.equals(tab_student_resourse)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_knowledge_point);
		    item.setTitle(ResUtils.getString(R.string.resource_library));
		} else if (section.equals(tab_student_wanzhuan_subject)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_zizhuzuoti);
			item.setTitle(ResUtils.getString(R.string.fun_exercises));
		} else if (section.equals(tab_student_teacher_space)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_teacher_space);
		    item.setTitle(ResUtils.getString(R.string.teacher_space));
		} else if (section.equals(tab_student_discuss)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_discuss_tab);
		    item.setTitle(ResUtils.getString(R.string.investigation));
		} else if (section.equals(tab_student_kaoshi)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_exam_system);
		    item.setTitle(ResUtils.getString(R.string.examination));
		} else if (section.equals(tab_teacher_hongbao)) {
			// The teacher and student hongbao keys map to the same icon and ar_red_bag title; the
			// two branches differ only in the key they test.
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_tab_red_bag);
			item.setTitle(ResUtils.getString(R.string.ar_red_bag));
		} else if (section.equals(tab_student_hongbao)) {
		    item = new NSectionItem();
		    item.setSection(section);
		    item.setIcon(R.drawable.icon_tab_red_bag);
		    item.setTitle(ResUtils.getString(R.string.ar_red_bag));
		} else if (section.equals(tab_student_close_class)) {
			// This branch and the next set literal Chinese titles instead of string resources, and
			// both reuse the red bag icon.
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_tab_red_bag);
			item.setTitle("关闭课堂");
		} else if (section.equals(tab_studnet_live_broadcast)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_tab_red_bag);
			item.setTitle("直播课堂");
		} else if (section.contains(tab_teacher_more_jiaoxue)) {
			// This is the first substring branch: any key containing teacher_more_jiaoxue lands
			// here, including keys with added prefixes or suffixes.
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_teacher_more_study);
			item.setTitle(ResUtils.getString(R.string.Teaching_management));
		} else if (section.contains(tab_ant_cloud)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_cloud_file_tab);
			item.setTitle(ResUtils.getString(R.string.ant_cloud));
		} else if (!section.equals(tab_test) && section.contains("test")) {
			// Catches any remaining key containing test except test_ar. For example, teacher_test
			// gets the title test with the cloud icon, while test_ar falls through to the final
			// branch. Because this branch sits before the later contains checks, a key like
			// student_elearning_test gets this entry instead of the elearning one.
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_cloud_file_tab);
			item.setTitle("test");
		} else if (section.contains(tab_class_elearning)) {
			// This is also a substring match, so a key carrying teacher_class_elearning plus extra
			// text still resolves here unless it also contains test.
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_teacher_elearning_class);
			item.setTitle(ResUtils.getString(R.string.Open_Cloud_class));
		} else if (section.contains(tab_class_shouhuan)) {
        //老师前台的手环户外助手按钮
			item = new NSectionItem();
			// Like the elearning branch, this substring check runs after the test check, so a key
			// containing both texts gets the test entry.
			item.setSection(section);
			item.setIcon(R.drawable.outdoor_shouhuan_icon);
			item.setTitle("手环户外助手");
		}else if (section.contains(tab_student_elearning)) {
			item = new NSectionItem();
			item.setSection(section);
			// Evaluated on every call, so the title and icon follow whatever isHanWangType reports
			// for the application context at that moment; the two outcomes use the literal 云课堂 or
			// the The_little_cloud_classroom resource.
			if(BaseActivity.isHanWangType(App.getContext())){
				item.setTitle("云课堂");
				item.setIcon(R.drawable.icon_hanwang_logo_image);
			}else {
				item.setTitle(ResUtils.getString(R.string.The_little_cloud_classroom));
				item.setIcon(R.drawable.icon_elearning_student);
			}
 		}else if (section.contains(tab_teacher_structure_role)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_tab_role_group);
			item.setTitle(ResUtils.getString(R.string.role_group));
		}else if (section.contains(tab_teacher_biu)) {
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_biu_tab);
			item.setTitle("BIU");
		} else if (section.contains(tab_manage_jiaose)) {
			// Reuses the biu icon and the BIU title, so tab_jiaose entries look the same as
			// tab_teacher_biu entries but keep their own section.
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_biu_tab);
			item.setTitle("BIU");
		} else if (section.equals(tab_text_search)) {
			// From here on matching is exact again, so tab_text_search resolves only when given
			// verbatim; its title is a literal.
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_discuss_tab);
			item.setTitle("搜索");
		}else if (section.equals(tab_clazz_brand)) {
			// Uses the same icon and correcting_homework title as teacher_pigai_homework, so the
			// two entries differ only by section.
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.ic_pigai_zuoye);
			item.setTitle(ResUtils.getString(R.string.correcting_homework));
		}
		// 学生
		else if (section.equals(tab_student_jiaoxueguanli)) {
			// The student key is checked by equals after all the substring branches, so a variant
			// of the key with extra text returns null.
			item = new NSectionItem();
			item.setSection(section);
			item.setIcon(R.drawable.icon_jiaoxue_guanli_student);
			item.setTitle(ResUtils.getString(R.string.student_Learning_management));
		}
		else if (section.equals(tab_test)) {
			// There is no setIcon call, so icon stays 0, and a caller reading getIcon for this
			// item gets 0, which is not a valid drawable resource id.
			item = new NSectionItem();
			item.setSection(section);
			item.setTitle("ar_test");
		}

		return item;
	}

}
