/*
 * Keeps every constructed repository in a shared static list, so one cleanAll call clears each
 * one's stored data and logs its simple class name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有实例都会被记录下来，cleanAll() 会逐个调用它们的 clean()
 */
public abstract class BaseRepository {

    public static List<BaseRepository> instances = new ArrayList<>();
    public final String className;

    public BaseRepository() {
        this.className = getClass().getSimpleName();
        // The field is public and not final, so the list is recreated here if it was set to null.
        if (instances == null) {
            instances = new ArrayList<>();
        }
        instances.add(this);
    }

    public static void cleanAll() {
        if (instances != null) {
            for(BaseRepository repository : instances) {
                if(repository != null) {
                    repository.clean();
                    String message = "logic to clean";
                    LogUtil2.log(repository.className, message);
                }
            }
        }
    }

    /**
     * 清除储存的数据
     */
    abstract public void clean();


}
