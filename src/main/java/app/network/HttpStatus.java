package app.network;

public class HttpStatus {
    /**
     * 判断给定的HTTP状态码是否表示成功。
     * 根据HTTP协议规范，状态码200到299表示成功。
     *
     * @param statusCode HTTP响应的状态码。
     * @return 如果状态码在200到299之间，返回true；否则返回false。
     */
    public static boolean isSuccessCode(int statusCode) {
        // Upper bound is exclusive: 299 succeeds, 300 does not.
        return statusCode >= 200 && statusCode < 300;
    }
}
