/*
 * Returns a persisted random key, creating one on first use: the stored value is read, and if it
 * is empty a digest of a fresh random UUID is saved to the same preferences file and returned.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AlipayRandomKeyProvider {

    public static String getRandomKey(Context context) {

        String randomKey = PreferenceStore.getString(context, "alipay_vkey_random", "random", "");

        if (StringUtil.isEmpty(randomKey)) {

            String digest = DigestUtil.digest(UUID.randomUUID().toString());

            if (digest != null) {

                // 保存最新的random
                SharedPreferences.Editor editor = context.getSharedPreferences("alipay_vkey_random", Context.MODE_PRIVATE).edit();

                if (editor != null) {

                    // Clearing first leaves the file holding only this key.
                    editor.clear();
                    editor.putString("random", digest);
                    editor.commit();
                }
            }

            // A null digest is returned as is and nothing is written, so the next call tries
            // again.
            randomKey = digest;
        }

        return randomKey;
    }
}
