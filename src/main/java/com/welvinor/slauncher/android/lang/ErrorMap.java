package com.welvinor.slauncher.android.lang;

/**
 * The error codes of the SDK and the platform's servers. Code 1 is success; a transport failure
 * is reported as 1000.
 */
public enum ErrorMap {
	SUCCESS(1, "Thành công"),
	EXCEPTION(-1, "Có lỗi xảy ra"),
	SESSION_EXPIRED(-17, "Phiên làm việc đã hết hạn"),
	NO_AUTH_TOKEN(-20, "Chưa đăng nhập"),
	NOT_LOGGED_IN(-21, "Bạn cần đăng nhập để sử dụng chức năng này"),
	INVALID_DATA(-22, "Dữ liệu không hợp lệ"),
	INVALID_CONFIGURATION(-23, "Cấu hình không hợp lệ"),
	SGAME_NOT_INITIALIZED(-24, "SDK chưa được khởi tạo"),
	NETWORK_UNAVAILABLE(-25, "Không có kết nối mạng"),
	NETWORK_ERROR(1000, "Lỗi kết nối mạng");

	private final int mCode;
	private final String mMessage;

	ErrorMap(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}
}
