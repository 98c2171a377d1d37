package talvevan.android;

public class WeiXinResendFile 
{
	public String sToUser;    	//接受人昵称
	public String type; 		//微信消息类别
	public String filepath;   	//文件路径
}
