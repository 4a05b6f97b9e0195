package unnamed;

/**
 * Short toast from any thread (see ToastUtil).
 */
public class ToastUtils {

    public static void show(String text) {
        ToastUtil.show(text);
    }
}
