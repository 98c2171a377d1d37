package talvevan.android.bean;

/**
 * 车友会（群组），字段名即服务器 JSON 的键
 */
public class ChannelBean {

	private String group_name;
	private String group_desc;
	private String group_creator;
	private String group_join_question;
	private String group_join_answer;
	private String group_count;

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getGroup_desc() {
		return group_desc;
	}

	public void setGroup_desc(String group_desc) {
		this.group_desc = group_desc;
	}

	public String getGroup_creator() {
		return group_creator;
	}

	public void setGroup_creator(String group_creator) {
		this.group_creator = group_creator;
	}

	public String getGroup_join_question() {
		return group_join_question;
	}

	public void setGroup_join_question(String group_join_question) {
		this.group_join_question = group_join_question;
	}

	public String getGroup_join_answer() {
		return group_join_answer;
	}

	public void setGroup_join_answer(String group_join_answer) {
		this.group_join_answer = group_join_answer;
	}

	public String getGroup_count() {
		return group_count;
	}
}
