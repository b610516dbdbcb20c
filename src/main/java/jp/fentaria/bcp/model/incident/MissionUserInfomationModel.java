/*
 * Holds what each user reports during an incident: safety reply, combined answer, state fields,
 * GPS position, and the times the answer and position were last updated. valid() adds a non-empty
 * message check on top of the inherited userId and name checks. A deprecated static method returns
 * ten fixed users. Each user's answer, position and timestamps are filled with random values, and
 * the answers are drawn from the fire-response request list.
 */
package jp.fentaria.bcp.model.incident;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.fentaria.bcp.model.LocationModel;
import jp.fentaria.bcp.model.user.UserDetailModel;

/**
 * 災害対応中に各ユーザ取得する情報のモデルデータ
 */
public class MissionUserInfomationModel extends UserDetailModel {

    /** 安否確認での内容 */
    public String reply;

    /** 統合回答（安否確認での回答も含む） */
    public String message;

    /** 会社に行く */
    public String gotoOffice;

    /** 自身の状況 */
    public String selfState;

    /** 家族の状況 */
    public String familyState;

    /** 自宅の状況 */
    public String homeState;

    /** GPS座標 */
    public LocationModel loc;

    /** 統合回答最終更新日時 */
    public Date modifiedAnswerDate;

    /** 位置情報最終更新日時 */
    public Date modifiedGpsDate;

    @Override
    public boolean valid() {
        // Reply and the state fields are not checked, so a user with only a safety reply and no
        // combined answer fails.
        return super.valid() && !isEmpty(message);
    }

    /**
     * Fills the given user in place. resp.requests must be non-empty, because a zero size makes
     * the modulo throw.
     */
    private static void randomMissionResp(MissionUserInfomationModel user, IncidentResponseModel resp) {
        Random random = new Random();

        // Math.abs of the remainder gives an offset from 0 to 3,599,999 ms, so each timestamp
        // falls within the last hour.
        user.modifiedAnswerDate = new Date(System.currentTimeMillis() - Math.abs(random.nextInt() % 3600000));
        user.modifiedGpsDate = new Date(System.currentTimeMillis() - Math.abs(random.nextInt() % 3600000));
        // With three requests, a draw of 7 picks index 7 % 3 = 1.
        user.message = resp.requests.get(Math.abs(random.nextInt()) % resp.requests.size()).answer;

        user.loc = new LocationModel();
        // nextDouble()/1000 lies in [0, 0.001), so each coordinate sits just above its fixed base
        // value.
        user.loc.latitude = 35.707 + (random.nextDouble() / 1000);
        user.loc.longitude = 139.760 + (random.nextDouble() / 1000);

        // Only draws of 0 or 1 out of ten qualify, so about one user in five is marked inaccurate.
        if (random.nextInt(10) < 2) user.loc.inaccuracy = true;
    }

    @Deprecated
    public static List<MissionUserInfomationModel> getTestUsers() {
        // One response set is shared by all ten users.
        IncidentResponseModel resp = IncidentResponseModel.getFireResponse();

        List<MissionUserInfomationModel> list = new ArrayList<MissionUserInfomationModel>();

        MissionUserInfomationModel user = new MissionUserInfomationModel();
        user.userId = "takeru.shirogane";
        user.name = "白銀武";
        randomMissionResp(user, resp);
        list.add(user);

        user = new MissionUserInfomationModel();
        user.userId = "takayuki.narumi";
        user.name = "鳴海孝之";
        randomMissionResp(user, resp);
        list.add(user);

        user = new MissionUserInfomationModel();
        user.userId = "taira.shinji";
        user.name = "平慎二";
        randomMissionResp(user, resp);
        list.add(user);

        user = new MissionUserInfomationModel();
        user.userId = "alfred.walken";
        user.name = "Alfred Walken";
        randomMissionResp(user, resp);
        list.add(user);

        user = new MissionUserInfomationModel();
        user.userId = "hibiki.tasunami";
        user.name = "龍浪 響";
        randomMissionResp(user, resp);
        list.add(user);

        user = new MissionUserInfomationModel();
        user.userId = "ikaruga";
        user.name = "斑鳩";
        randomMissionResp(user, resp);
        list.add(user);

        user = new MissionUserInfomationModel();
        user.userId = "yoroi.sakon";
        user.name = "鎧衣左近";
        randomMissionResp(user, resp);
        list.add(user);

        user = new MissionUserInfomationModel();
        user.userId = "yuuya.bridges";
        user.name = "Yuuya Bridges";
        randomMissionResp(user, resp);
        list.add(user);

        user = new MissionUserInfomationModel();
        user.userId = "naoki.hanzawa";
        user.name = "半沢直樹";
        randomMissionResp(user, resp);
        list.add(user);

        user = new MissionUserInfomationModel();
        user.userId = "genji.masahiko";
        user.name = "源氏雅彦";
        randomMissionResp(user, resp);
        list.add(user);

        return list;
    }
}
