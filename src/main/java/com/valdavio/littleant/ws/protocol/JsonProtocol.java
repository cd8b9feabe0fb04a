/*
 * Defines the command names used by the socket protocol messages, plus a base message type that
 * carries one command string. Each constant is the exact value set as or matched against a
 * message's command, and senders such as VideoTeachLoginProtocol build a message by calling
 * setCommand with one of these constants and adding their own fields. Values mix camelCase and
 * snake_case, so they are best used through the constants instead of being retyped.
 */
package com.valdavio.littleant.ws.protocol;

public class JsonProtocol extends BaseProtocol {

	/**
	 * The four _mai commands; changeMai is camelCase while the other three are snake_case.
	 */
	public static final String command_agree_connect_mai = "agree_connect_mai";
	public static final String command_apply_for_mai = "apply_for_mai";
	public static final String command_change_mai = "changeMai";
	public static final String command_disconnect_mai = "disconnect_mai";
	public static final String command_classDanmu = "classDanmu";
	public static final String command_classOver = "classOver";
	public static final String command_class_ppt = "class_ppt";
	public static final String command_shoutu = "class_shoutu";
	public static final String command_class_group_messge = "classGroupMessage";
	public static final String command_zhantai = "class_zhantai";
	public static final String command_kaoqin = "classKaoqin";
	public static final String command_teacherLogin = "teacherLogin";
	public static final String Command_push_url = "pushUrl";	//教师推送了网页
	/**
	 * Unlike its neighbours this one is not final, so code can reassign it at run time and change
	 * the value matched for it.
	 */
	public static String vclass_parent_zan_teacher = "vclass_parent_zan_teacher";
	public static final String command_bracelet_Answer_Race_Switch = "braceletAnswerRaceSwitch";
	public static final String command_localClassFaceEmotionSwitch = "localClassFaceEmotionSwitch";
	public static final String command_face_emotion_push = "face_emotion_push";
	public static final String command_clear_hands_up = "clearHandsUp";
	public static final String command_audio_frequency = "audio_frequency";

	/**
	 * Both constants hold the same string, so a receiver comparing against either one matches
	 * messages sent with the other.
	 */
	public static final String command_ppt_check = "pptCheckPage";
	public static final String command_ppt_check_page = "pptCheckPage";

	public static final String command_studentJoin = "studentJoin";
	public static final String command_studentLeave = "studentLeave";
	public static final String command_studentLogin = "studentLogin";
	public static final String command_student_subjects_commit = "studentSubjectsCommit";
	public static final String command_teacher_join_list = "teacherJoinList";

	/**
	 * Note the capital C in the constant name; the wire value is competitionToWall.
	 */
	public static final String Command_competiton_to_wall = "competitionToWall";

	public static final String PHOTO_ENTER = "enter_browser";	//进入浏览器
	public static final String PHOTO_QUIT = "quit_browser";	//退出浏览器

	/**
	 * 推送课堂被踢学生
	 */
	public static final String command_pushKickOff = "pushKickOff";    //推送课堂被踢学生
	public static final String command_pushVideo = "pushVideo";    // 推送视频
	public static final String command_pushHandout = "pushHandout";    // 推送课堂讲义
	public static final String command_pushSubject = "pushSubject";    //推送课堂考题
	public static final String command_pushSubjectContent = "pushSubjectContent";    // 学生答题结果
	/**
	 * The value is spelled pushSubjecShowContentUrl, and that exact string, not the constant's
	 * name, is what gets compared.
	 */
	public static final String command_pushSubjectShowContentUrl = "pushSubjecShowContentUrl";    // 学生答题结果(H5)
	public static final String command_giftSend = "pushGiveGift";    // 推送老师打赏
	public static final String command_handsUp = "handsUp";    //举手
	public static final String command_push_drawboard_image = "pushDrawboardImage";    //学生推送截图
	public static final String command_push_bracelet_subject = "pushBraceletSubject";    //教师推送智能手环互动
	public static final String command_push_image_subject = "pushImageSubject";    //教师推送图片互动
	public static final String command_receiveRedEnvelopes = "receiveRedEnvelopes";    //领取红包


	/**
	 * The four biaoxian commands below share one camelCase pattern, while this one ends in
	 * Notenough with a lowercase n.
	 */
	public static final String Command_antcoin_notenough = "antcoinNotenough";   //金额不足
	public static final String Command_biaoxian_biaoyang = "biaoxianBiaoyang";   //表现：表扬
	public static final String Command_biaoxian_tishi = "biaoxianTishi";   //表现：提示
	public static final String Command_biaoxian_songhua = "biaoxianSonghua";   //表现：送花
	public static final String Command_biaoxian_piping = "biaoxianPiping";   //表现：批评


	/*----------------- 电子学习 --------------*/

	public static final String command_need_board_image = "needBoardImage";    //教师向学生拿截图
	public static final String command_Handwriting_synchronization = "handwriting_synchronization";    //手写同步

	public static final String command_simple_class_danmu = "simpleClassDanmu";    //学生发弹幕
	/**
	 * The value keeps a command_ prefix and ends in warn, so it differs from the constant's name;
	 * match it only through the constant.
	 */
	public static final String command_teacher_push_elearning_error = "command_teacher_push_elearning_warn"; //直播错误广播

	/**
	 * This value also keeps the command_ prefix in the string itself.
	 */
	public static final String command_teacher_upload_cancel = "command_teacher_upload_cancel"; // 上传取消！
	public static final String command_elearnig_mute_audio = "elearnig_mute_audio"; // E同学课堂静麦！
	public static final String command_teacherLIVE = "teacherLiveClass";    // 教师直播课堂
	public static final String command_chatgroup_changed = "chatgroup_update";//临时群个数改变
	public static final String command_elearning_order_has_buy = "elearning_course_buy_complete";    //课程购买成功
	public static final String command_arsyc_play_inited = "arsyc_play_inited";    //准备好了
	public static final String command_arsyc_play_playvideo = "arsyc_play_playvideo";    //开始播放
	public static final String command_simpleServerchangePPTPage = "simpleServerchangePPTPage";  //教师切PPT
	public static final String command_teacherElearningLiveClass = "teacherElearningLiveClass";  //教师进入电子学习直播课堂

	public static final String command_subtitle_push = "subtitle_push"; // 字幕推送
	public static final String command_subtitle_login = "subtitle_push_login"; // 字幕登录


	public static final String command_clazz_finish = "clazz_finish"; // 电子学习课堂结束！

	/**
	 * 屏幕直播
	 */
	public static final String command_open_hand_write = "open_hand_write";//启动手写批注
	public static final String command_close_hand_write = "close_hand_write";//关闭手写批注
	public static final String command_send_hand_write = "send_hand_write"; // 老师发送手写批注！
	public static final String command_clear_agora_removed_video = "clear_agora_removed_video";  // 清空agora任务

	/**
	 * 屏幕控制
	 */
	public static final String command_screen_lock = "screen_lock";  // 锁屏

	/**
	 * 打开文件
	 */
	public static final String command_clazz_open_file = "clazz_open_file";  // 云材料文件

	/**
	 * 处罚学生
	 */
	public static final String command_punishUser = "punish_user";
	/**
	 * 教师课堂材料
	 */
	public static final String command_clazz_open_material = "clazz_open_material";    //打开课堂材料
	/**
	 * 切换发言人
	 */
	public static final String command_change_speaker = "changeSpeaker";
	/**
	 * 班群推送
	 */
	public static final String command_send_group = "classGroup";    //班群推送
	/**
	 * 移动班课堂云材料推送
	 */
	public static final String command_clazz_open_cloud = "clazz_open_cloud";    //课堂用客户端推送云材料
	public static final String command_clazz_open_cloud_subject = "clazz_push_cloud_subject";    //课堂用客户端推送云材料题目
	public static final String command_competition = "competition";    // 接收竞赛
	/**
	 * 电子学习登录成功
	 */
	public static final String command_elearning_login_success = "elearning_login_success";
	/**
	 * WebSocket 通用错误
	 */
	public static final String command_clazz_error = "clazz_error";

	/**
	 * Leaves the command null until a subclass or caller sets it, so getCommand returns null
	 * before then.
	 */
	public JsonProtocol(){
		this(null);
	}

	/**
	 * Passing null is allowed and simply leaves the message without a command.
	 */
	public JsonProtocol(String command){
		setCommand(command);
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * Private, so subclasses change it only through setCommand, as VideoTeachLoginProtocol does.
	 */
	private String command;

}
