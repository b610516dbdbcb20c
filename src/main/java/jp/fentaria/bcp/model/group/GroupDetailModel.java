/*
 * Extends a group summary with arrays of member and pending users, an ad-hidden flag and a
 * GroupStatus. valid adds one check to the summary checks: members must be non-null; pendings is
 * not checked. There are two static builders of sample data. randomMembers picks a random subset
 * of ten fixed users. getDummyGroups builds four groups whose lists come from randomMembers, with
 * the counts copied from the array lengths.
 */
package jp.fentaria.bcp.model.group;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.fentaria.bcp.model.PermissionType;
import jp.fentaria.bcp.model.user.UserDetailModel;

public class GroupDetailModel extends GroupSummaryModel {
    /**
     * Starts as an empty array, not null, so a new instance passes the members check in valid.
     */
    public UserDetailModel[] members = new UserDetailModel[0];
    public boolean isAdHidden;

    public UserDetailModel[] pendings = new UserDetailModel[0];
    /**
     * Has no default and stays null until assigned.
     */
    public GroupStatus status;

    @Override
    public boolean valid() {
        // The summary checks run first; members is checked only if they pass.
        if(super.valid() == false) {
            return false;
        } else if(this.members == null) {
            return false;
        }
        return true;
    }

    /**
     * Each of the ten candidates is added on its own fair coin flip, so the result holds 0 to 10
     * users (5 on average), always in the order written below. A new Random is created on each
     * call, so results vary between calls.
     */
    public static UserDetailModel[] randomMembers() {
        Random random = new Random();
        List<UserDetailModel> list = new ArrayList<UserDetailModel>();
        if(random.nextBoolean()) {
            // Only userId and name are set on each sample user; other fields keep their defaults.
            UserDetailModel user = new UserDetailModel();
            user.userId = "takeru.shirogane";
            user.name = "白銀武";
            list.add(user);
        }
        if(random.nextBoolean()) {
            UserDetailModel user = new UserDetailModel();
            user.userId = "takayuki.narumi";
            user.name = "鳴海孝之";
            list.add(user);
        }
        if(random.nextBoolean()) {
            UserDetailModel user = new UserDetailModel();
            user.userId = "taira.shinji";
            user.name = "平慎二";
            list.add(user);
        }
        if(random.nextBoolean()) {
            UserDetailModel user = new UserDetailModel();
            user.userId = "alfred.walken";
            user.name = "Alfred Walken";
            list.add(user);
        }
        if(random.nextBoolean()) {
            UserDetailModel user = new UserDetailModel();
            user.userId = "hibiki.tasunami";
            user.name = "龍浪 響";
            list.add(user);
        }
        if(random.nextBoolean()) {
            UserDetailModel user = new UserDetailModel();
            user.userId = "ikaruga";
            user.name = "斑鳩";
            list.add(user);
        }
        if(random.nextBoolean()) {
            UserDetailModel user = new UserDetailModel();
            user.userId = "yoroi.sakon";
            user.name = "鎧衣左近";
            list.add(user);
        }
        if(random.nextBoolean()) {
            UserDetailModel user = new UserDetailModel();
            user.userId = "yuuya.bridges";
            user.name = "Yuuya Bridges";
            list.add(user);
        }
        if(random.nextBoolean()) {
            UserDetailModel user = new UserDetailModel();
            user.userId = "naoki.hanzawa";
            user.name = "半沢直樹";
            list.add(user);
        }
        if(random.nextBoolean()) {
            UserDetailModel user = new UserDetailModel();
            user.userId = "genji.masahiko";
            user.name = "源氏雅彦";
            list.add(user);
        }
        // Copies into an exactly sized array; a run where every flip fails gives an empty array,
        // not null.
        return list.toArray(new UserDetailModel[list.size()]);
    }

    /**
     * Returns four groups in a fixed order. Pending users and members come from two separate
     * randomMembers calls, so the same user can appear in both lists of one group.
     */
    public static GroupDetailModel[] getDummyGroups() {
        List<GroupDetailModel> list = new ArrayList<GroupDetailModel>();
        {
            GroupDetailModel group = new GroupDetailModel();
            group.name = "警視庁ブレイブポリス";
            group.uniqueId = "brave.police";
            group.permission = PermissionType.PUBLIC;
            group.status = GroupStatus.NONE;
            group.pendings = randomMembers();
            group.members = randomMembers();
            // Counts come from the arrays just assigned, so they always match: 3 pending users
            // give pendingNum 3.
            group.pendingNum = group.pendings.length;
            group.memberNum = group.members.length;
            list.add(group);
        }
        {
            GroupDetailModel group = new GroupDetailModel();
            group.name = "GGG";
            group.uniqueId = "g.g.g";
            group.permission = PermissionType.PUBLIC;
            group.status = GroupStatus.PENDING;
            group.pendings = randomMembers();
            group.members = randomMembers();
            group.pendingNum = group.pendings.length;
            group.memberNum = group.members.length;
            list.add(group);
        }
        {
            GroupDetailModel group = new GroupDetailModel();
            group.name = "公安9課";
            group.uniqueId = "kouan9";
            group.permission = PermissionType.PRIVATE;
            group.status = GroupStatus.PENDING;
            group.pendings = randomMembers();
            group.members = randomMembers();
            group.pendingNum = group.pendings.length;
            group.memberNum = group.members.length;
            list.add(group);
        }
        {
            GroupDetailModel group = new GroupDetailModel();
            group.name = "天野平和研究所";
            group.uniqueId = "amano";
            group.permission = PermissionType.PRIVATE;
            group.status = GroupStatus.MEMBER;
            group.pendings = randomMembers();
            group.members = randomMembers();
            group.pendingNum = group.pendings.length;
            group.memberNum = group.members.length;
            list.add(group);
        }
        return list.toArray(new GroupDetailModel[list.size()]);
    }
}
