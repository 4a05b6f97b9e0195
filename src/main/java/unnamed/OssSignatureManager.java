/*
 * Singleton that fetches a signature for the current uid. ApiRequests returns the raw response,
 * CommonHttpManager.checkResult checks it against an AliOssSignatureInfo, and readData parses its
 * fields.
 */
package unnamed;

import com.qk.right.info.AliOssSignatureInfo;
import com.qk.right.main.account.MyInfo;

import org.json.JSONException;

public class OssSignatureManager extends BaseRepository {
    public static OssSignatureManager instance;

    @Override
    public void clean() {
    }

    public static synchronized OssSignatureManager getInstance() {
        OssSignatureManager ossSignatureManager;
        synchronized (OssSignatureManager.class) {
            if (instance == null) {
                instance = new OssSignatureManager();
            }
            ossSignatureManager = instance;
        }
        return ossSignatureManager;
    }

    /**
     * Returns null when checkResult rejects the response or readData throws, so callers must check
     * for null.
     */
    public AliOssSignatureInfo getOssSignature() {
        String aliOssSignature = ApiRequests.getAliOssSignature(MyInfo.getUid());
        AliOssSignatureInfo aliOssSignatureInfo = new AliOssSignatureInfo();
        if (CommonHttpManager.checkResult(aliOssSignatureInfo, aliOssSignature, true)) {
            try {
                aliOssSignatureInfo.readData();
                return aliOssSignatureInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
