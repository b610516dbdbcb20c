/*
 * Wraps one stored incident: identity, type, status and timestamps are fixed at construction,
 * while a bit-flag word and the response percentage can change, and the remaining details are read
 * through a shared IncidentDatabase.Extra. The read, replied and push-received states are all
 * decoded from the one flag word with AND masks. getStatus reports UNSOLVED incidents as FINISHED
 * once the auto-finish deadline derived from the modified time has passed, but isFinished and the
 * icon helpers use the stored status. The UI helpers pick titles, icons and card backgrounds from
 * type, training and finished state.
 */
package jp.fentaria.bcp.db.incident;

import com.eaglesakura.lib.android.game.util.GameUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.model.MapCodeModel;
import jp.fentaria.bcp.model.incident.IncidentStatus;
import jp.fentaria.bcp.model.incident.IncidentType;

public class Incident {
    private final String uniqueId;

    private final IncidentType type;

    private final IncidentStatus status;

    private final Date modified;

    /**
     * Bit word decoded by the is* methods; the bits are given by the STATUS_* constants below.
     */
    private int flags;

    private String percentOfResponses;

    private final Date created;

    /**
     * Source of the overview, mail count, training flag, sender and addresses; only the sender
     * getters catch exceptions, so the other readers need a non-null extra.
     */
    private final IncidentDatabase.Extra extra;

    /**
     * 返答したとき、未返答を判断するためのビット列。
     * IncidentのtypeがMissionであるとき、このビットのAND結果が{@link #STATUS_REPLYED_BIT}と等しいならば、
     * すでに返信済みである。
     */
    public static final int STATUS_REPLYED_BIT = 0b00000011;


    /**
     * 災害が既読かどうかのビット
     */
    public static final int STATUS_READED_BIT = 0b00000001;

    /**
     * インシデントの終了をプッシュで受信したかどうかのビット
     */
    public static final int STATUS_INCIDENTFINISH_PUSH_BIT = 0b00001000;

    /**
     * インシデントの開始をプッシュで受信したかどうかのビット
     */
    public static final int STATUS_INCIDENTSTART_PUSH_BIT = 0b00000100;


    public Incident(
            String uniqueId,
            IncidentType type,
            IncidentStatus status,
            Date modified,
            int flags,
            String percentOfResponses,
            Date created,
            IncidentDatabase.Extra extra
    ) {
        this.uniqueId = uniqueId;
        this.type = type;
        this.status = status;
        this.modified = modified;
        this.flags = flags;
        this.percentOfResponses = percentOfResponses;
        this.created = created;
        this.extra = extra;
    }

    /**
     * Model uniqueId
     */
    public String getUniqueId() {
        return uniqueId;
    }


    public int getNumMails() {
        return extra.num_mails;
    }

    /**
     * 災害の概要情報
     */
    public String getOverview() {
        return extra.overview;
    }

    /**
     * 最終更新日時
     */
    public Date getModified() {
        return modified;
    }

    /**
     * 災害の種類
     */
    public IncidentType getType() {
        return type;
    }

    public boolean isRequestMap() {
        return type.isRequestMap();
    }

    /**
     * 訓練災害かどうか
     */
    public boolean isTraining() {
        return extra.training;
    }

    public String getPercentOfResponses() {
        return percentOfResponses;
    }

    /**
     * 災害生成日時
     */
    public Date getCreated() {
        return created;
    }

    /**
     * Only the two push constants are accepted; any other value, including the combined 0b1100,
     * throws IllegalArgumentException.
     */
    public boolean isPushBooted(int bit) {
        if (bit == STATUS_INCIDENTFINISH_PUSH_BIT || bit == STATUS_INCIDENTSTART_PUSH_BIT) {
            return (flags & bit) == bit;
        }
        throw new IllegalArgumentException("bit :: " + bit);
    }

    public boolean isIncidentStartPushBooted() {
        return (flags & STATUS_INCIDENTSTART_PUSH_BIT) == STATUS_INCIDENTSTART_PUSH_BIT;
    }

    public boolean isIncidentFinishPushBooted() {
        return (flags & STATUS_INCIDENTFINISH_PUSH_BIT) == STATUS_INCIDENTFINISH_PUSH_BIT;
    }


    public boolean isReaded() {
        return (flags & STATUS_READED_BIT) == STATUS_READED_BIT;
    }

    /**
     * Both low bits must be set, so flags 0b11 gives true, while 0b01 or 0b10 alone gives false.
     */
    public boolean isReplyed() {
        return (flags & STATUS_REPLYED_BIT) == STATUS_REPLYED_BIT;
    }


    public boolean isMission() {
        return type.isMission();
    }

    public boolean isAnpi() {
        return type == IncidentType.Anpi;
    }

    public boolean isInfo() {
        return type == IncidentType.Info;
    }


    /**
     * Reads the stored status, so an UNSOLVED incident past its auto-finish time still counts as
     * unfinished here even though getStatus reports FINISHED.
     */
    public boolean isFinished() {
        return getStatusDirect() != IncidentStatus.UNSOLVED;
    }


    /**
     * 自動的に終わらせられる時間を算出する。
     * 最終更新から36時間後。
     *
     * @return エポック
     */
    public long getAutoFinishedTime() {
        // Epoch milliseconds: the modified time plus the IncidentStatus finishing constant;
        // modified must be non-null.
        return modified.getTime() + IncidentStatus.INCIDENT_FINISHING_TIME_MS;
    }

    /**
     * 自動的に終わらせられるまでのミリ秒を算出する。
     *
     * @return ミリ秒
     */
    public long getAutoFinishedDelay() {
        long now = System.currentTimeMillis();
        // Negative once the deadline has passed, which is the sign getStatus tests.
        return getAutoFinishedTime() - now;
    }


    public boolean isUnsolvedMission() {
        // Like isFinished, this uses the stored status and ignores the auto-finish deadline.
        return isMission() && getStatusDirect() == IncidentStatus.UNSOLVED;
    }

    /**
     * 送信者の区市町村のコードを取得する。
     */
    public String getSenderShikuchousonId() {
        return extra.sender.id;
    }

    /**
     * 送信者の存在する都道府県名を取得する。
     */
    public String getSenderTodoufukenName() {
        try {
            MapCodeModel mc;

            //マップコードリストからマスタを検索して名前を返す
            Map<String, MapCodeModel> hash = new HashMap();
            // The prefecture code table is rebuilt into a map on every call and then looked up by
            // the code derived from the sender id.
            for (MapCodeModel info : MapCodeModel.getTodoufukenCodes()) {
                hash.put(info.id, info);
            }
            mc = hash.get(MapCodeModel.toTodoufukenCode(extra.sender.id));
            // A missing entry leaves mc null, and the resulting exception, like a null sender,
            // ends in the empty-string fallback.
            return mc.name;
        } catch (Exception e) {
            return "";
        }
    }

    public String getSenderShikuchousonName() {
        try {
            // A null or empty name, or a missing sender, all give "".
            return GameUtil.isEmpty(extra.sender.name) ? "" : extra.sender.name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 災害の発生した緯度経度の住所情報を取得する。
     */
    public String getParsedAddress() {
        return extra.parsedAddress != null ? extra.parsedAddress : "";
    }

    /**
     * 住所情報を文字列として取得する。
     */
    public String getpureParsedAddress() {
        return extra.pureparsedAddress != null ? extra.pureparsedAddress : "";
    }

    public IncidentStatus getStatusDirect() {
        return status;
    }
    public IncidentStatus getStatus() {
        // For example, status UNSOLVED with a delay of -1 ms returns FINISHED; every other stored
        // status is returned unchanged.
        if (status == IncidentStatus.UNSOLVED && getAutoFinishedDelay() < 0) {
            return IncidentStatus.FINISHED;
        }
        return status;
    }



    /**
     * 既読/未読等の情報に対応するアイコンリソースを取得する。
     */
    public int getMailInfoDrawableId() {
        // Replied is tested first because its mask includes the read bit: flags 0b11 give the
        // replied icon, and 0b01 gives the opened icon.
        if (isReplyed()) {
            return R.drawable.icon_mail_replyed;
        }
        else if (isReaded()) {
            return R.drawable.icon_mail_open;
        }
        return R.drawable.icon_mail_noopen;
    }

    public String getActionbarTitle() {
        // Fire gets a training or a plain fire title, Anpi gets the safety-confirmation title, and
        // every other type, Info included, falls to the message-delivery title.
        if (type == IncidentType.Fire) {
            if (isTraining()) {
                return "訓練火災";
            }
            else {
                return "火災";
            }
        }
        else if (type == IncidentType.Anpi) {
            return "安否確認";
        }
        else {
            return "メッセージ配信";
        }
    }

    /**
     * アイコンを取得する。
     */
    public int getIncidentDrawableId() {
        if (type == IncidentType.Fire) {
            if (!isFinished()) {
                if (isTraining()) {
                    return R.drawable.map_incident_firetraining;
                }

                return R.drawable.map_incident_fire;
            }
            else {
                // For a finished fire, MISTAKE is checked before training, so a mistaken training
                // incident shows the mistake icon.
                if (status == IncidentStatus.MISTAKE) {
                    return R.drawable.map_incident_mistake;
                }

                if (isTraining()) {
                    return R.drawable.map_incident_tinkatraining;
                }

                return R.drawable.map_incident_tinka;
            }
        }
        else if (type == IncidentType.Anpi) {
            // For Anpi, training is checked before finished, so a finished training incident keeps
            // the training icon.
            if (isTraining()) {
                return R.drawable.icon_anpi_training;
            }

            if (isFinished()) {
                return R.drawable.icon_anpi_end;
            }

            return R.drawable.icon_anpi;
        }
        else {
            return R.drawable.icon_message;
        }

    }

    /**
     * バックグラウンドを取得する。
     */
    public int getBackground() {
        // Uses isFinished, so the stored status alone decides the card background.
        if (!isFinished()) {
            return R.drawable.card_bg_custom;
        }
        else {
            return R.drawable.card_bg_pending_normal;
        }
    }


    @Deprecated
    public void setStatusFlags(int flags) {
        // Replaces the whole flag word, clearing every bit not present in the argument.
        this.flags = flags;
    }

    @Deprecated
    public int getStatusFlags() {
        return this.flags;
    }

    @Deprecated
    public void setOverview(String overview) {
        // Writes into the shared extra object, so any other holder of that Extra sees the change.
        extra.overview = overview;
    }

    @Deprecated
    public void setNumMails(int num_mails) {
        extra.num_mails = num_mails;
    }


    public void setPercentOfResponses(String percentOfResponses) {
        this.percentOfResponses = percentOfResponses;
    }
}
