/*
 * Holds an invitation mail for a group, valid only when the group id, title and body are all
 * non-empty. makeInvitation builds the title and body from the inviter's display name and the
 * group name. The body ends with SCHEME_URI followed directly by the invitation id.
 */
package jp.fentaria.bcp.model.group;

import jp.fentaria.bcp.model.Model;

public class GroupInvitationModel extends Model {
    /**
     * Prefix for the link in the mail body; the invitation id is appended with no separator.
     */
    public static final String SCHEME_URI = "fcmegumi://";
    public String groupid;
    public String mail_title;
    public String mail_message;

    @Override
    public boolean valid() {
        if(isEmpty(groupid)) {
            return false;
        } else if(isEmpty(mail_title)) {
            return false;
        } else if(isEmpty(mail_message)) {
            return false;
        }
        return true;
    }

    /**
     * The invitation id is kept only inside the body text; the model has no field of its own for
     * it.
     */
    public static GroupInvitationModel makeInvitation(String groupid, String invitationid, String displayname, String group_name) {
        GroupInvitationModel invitation = new GroupInvitationModel();
        invitation.groupid = groupid;
        invitation.mail_title = String.format("[FIRECORPめ組] %sさんがあなたを%sへ招待しています", displayname, group_name);
        // Arguments fill the placeholders in order: display name, group name, then SCHEME_URI and
        // the id together, so an id abc makes the last line SCHEME_URI followed by abc.
        invitation.mail_message = String.format("%sさんがあなたを%sへ招待しています。\n\nこちらをクリックしてアプリを起動してください。\n%s%s", displayname, group_name, SCHEME_URI, invitationid);
        return invitation;
    }
}
