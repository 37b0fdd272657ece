package com.cyvorio.teacher.modules.message.connection;

/**
 * Chat connection lifecycle; listeners subscribe through getEventDispatcher rather than to the SDK
 * directly.
 */
public interface ChatService {
	/**
	 * 初始化
	 */
	boolean init();

	/**
	 * 登陆聊天系统
	 */
	void login();

	/**
	 * 设置当前用户ID
	 * 
	 * @param userId
	 */
	void setCurrentUserId(String userId);

	/**
	 * 登出
	 */
	void logout();

	ChatEventDispatcher getEventDispatcher();
}
