/*
 * Static accessors that read and write two message flags, a contact number and a location string
 * in UserSettingsStore under fixed keys. Both flags read as false until they have been saved.
 */
package unnamed;

/**
 * Description:     消息设置管理类
 */
public class MessageSettings {

    public static boolean isCommentNew(){
        return UserSettingsStore.getBoolean("msg_comment_new", false);
    }

    public static boolean isPraiseNew(){
        return UserSettingsStore.getBoolean("msg_praise_new", false);
    }

    public static void setCommentNew(boolean is){
        UserSettingsStore.saveBoolean("msg_comment_new", is);
    }

    public static void setPraiseNew(boolean is){
        UserSettingsStore.saveBoolean("msg_praise_new", is);
    }

    public static void setContactNum(String number){
        UserSettingsStore.saveValue("contact_num", number);
    }

    public static String getLocation(){
        return UserSettingsStore.getValue("location_info");
    }

    public static void setLocation(String location){
        UserSettingsStore.saveValue("location_info", location);
    }



}
