/*
 * Sorts group summaries into three arrays (own, pending and public), which start empty and must
 * stay non-null for valid to pass. findGroup searches all three for an id, and the deprecated
 * getDummy fills them with fixed sample groups.
 */
package jp.fentaria.bcp.model.group;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.model.Model;
import jp.fentaria.bcp.model.PermissionType;

public class AreaGroupList extends Model {
    /**
     * Own groups; findGroup searches these first.
     */
    public GroupSummaryModel[] selfGroups = new GroupSummaryModel[0];
    public GroupSummaryModel[] pendingGroups = new GroupSummaryModel[0];
    public GroupSummaryModel[] publicGroups = new GroupSummaryModel[0];

    @Override
    public boolean valid() {
        if(this.selfGroups == null || this.pendingGroups == null || this.publicGroups == null) {
            return false;
        }
        return true;
    }

    /**
     * Builds two own groups, one pending group and one public group. Each is a GroupDetailModel
     * stored in the summary arrays, so the status set on it stays on the object.
     */
    @Deprecated
    public static AreaGroupList getDummy() {
        AreaGroupList list = new AreaGroupList();
        // Each list is filled and then copied into an exactly sized array with toArray.
        List<GroupSummaryModel> selflist = new ArrayList<GroupSummaryModel>();
        {
            GroupDetailModel group = new GroupDetailModel();
            group.name = "中央署めだかケ浜出張所";
            group.uniqueId = "chuou.sho";
            group.permission = PermissionType.PUBLIC;
            group.status = GroupStatus.NONE;
            group.memberNum = 10;
            group.pendingNum = 5;
            selflist.add(group);
        }
        {
            GroupDetailModel group = new GroupDetailModel();
            group.name = "東署鯨台出張所";
            group.uniqueId = "hks";
            group.permission = PermissionType.PUBLIC;
            group.status = GroupStatus.PENDING;
            group.memberNum = 5;
            group.pendingNum = 0;
            selflist.add(group);
        }
        list.selfGroups = selflist.toArray(new GroupSummaryModel[selflist.size()]);


        List<GroupSummaryModel> pendinglist = new ArrayList<GroupSummaryModel>();
        {
            GroupDetailModel group = new GroupDetailModel();
            group.name = "公安9課";
            group.uniqueId = "kouan9";
            group.permission = PermissionType.PRIVATE;
            group.status = GroupStatus.PENDING;
            group.memberNum = 9;
            group.pendingNum = 2;
            pendinglist.add(group);
        }
        list.pendingGroups = pendinglist.toArray(new GroupSummaryModel[pendinglist.size()]);

        List<GroupSummaryModel> publiclist = new ArrayList<GroupSummaryModel>();
        {
            GroupDetailModel group = new GroupDetailModel();
            group.name = "天野平和科学研究所";
            group.uniqueId = "amano";
            group.permission = PermissionType.PRIVATE;
            group.status = GroupStatus.MEMBER;
            group.memberNum = 8;
            group.pendingNum = 0;
            publiclist.add(group);
        }
        list.publicGroups = publiclist.toArray(new GroupSummaryModel[publiclist.size()]);

        return list;
    }

    /**
     * Returns null for a null list or when no id matches. It searches own, then pending, then
     * public groups, so an id present in several arrays resolves to the own-group entry.
     */
    public static GroupSummaryModel findGroup(AreaGroupList list, String groupId) {
        if (list == null) {
            return null;
        }
        GroupSummaryModel[][] allList = new GroupSummaryModel[][] {
                list.selfGroups,
                list.pendingGroups,
                list.publicGroups
        };
        // Requires all three arrays to be non-null, the same condition that valid checks.
        for(GroupSummaryModel[] groupList : allList) {
            for (GroupSummaryModel group : groupList) {
                // equals is called on each stored uniqueId, so every group in the arrays needs a
                // non-null uniqueId; a null groupId argument simply never matches.
                if(group.uniqueId.equals(groupId)) {
                    return group;
                }
            }
        }
        return null;
    }
}
