/*
 * Represents one incident: its type and status, location, the mails sent about it and response
 * statistics, with valid checking the fields other code relies on. The deprecated static factories
 * build fixed fire samples for the unsolved, finished, mistaken and training cases. Each one fills
 * the required fields, appends at least one MailModel and calls valid before returning, so a
 * sample that drops a required field fails at once with IllegalStateException instead of reaching
 * callers. Their modified times step forward by ten seconds per sample, so samples built together
 * have distinct, ordered times.
 */
package jp.fentaria.bcp.model.incident;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.fentaria.bcp.model.MapCodeModel;
import jp.fentaria.bcp.model.Model;

public class IncidentModel extends Model {
    public IncidentType type;
    public IncidentStatus status;
    public String uniqueId;
    public MapCodeModel address;
    public String parsedAddress;
    /**
     * Starts as an empty list; valid requires at least one entry, so a fresh instance fails until
     * a mail is added.
     */
    public List<MailModel> mails = new ArrayList<>();
    public List<CompanyMailModel> companyMails = new ArrayList<>();
    public String percentOfResponses;
    public String answerUniqueId;
    public Date modified;
    public Date created;

    public boolean training = false;

    @Override
    public boolean valid() {
        // Mail contents are not checked here, only that the list is non-empty; address,
        // parsedAddress, created, percentOfResponses and training are optional.
        return !isEmpty(uniqueId) &&
                type != null &&
                status != null &&
                mails != null &&
                !mails.isEmpty() &&
                modified != null;
    }

    @Deprecated
    public static IncidentModel getFireIncidentNow() {
        IncidentModel incident = new IncidentModel();
        incident.uniqueId = "id_test_kasai";
        incident.type = IncidentType.Fire;
        incident.status = IncidentStatus.UNSOLVED;
        incident.modified = new Date();
        incident.address = MapCodeModel.getOumeCode();
        incident.parsedAddress = "架空町1丁目1番地";

        MailModel mail = new MailModel();
        mail.title = "【火災発生のお知らせ】";
        mail.message = "ただ今市内に発生した火災は、架空町1丁目1番地付近の建物火災です。";
        mail.date = new Date();

        incident.mails.add(mail);
        // Keeps the sample in step with valid; the exception carries no message.
        if (!incident.valid()) {
            throw new IllegalStateException();
        }
        return incident;
    }


    @Deprecated
    public static IncidentModel getFireIncidentFinished() {
        IncidentModel incident = new IncidentModel();
        incident.uniqueId = "id_test_kasai2";
        incident.type = IncidentType.Fire;
        incident.status = IncidentStatus.FINISHED;
        // Ten seconds ahead of now, so this sample's modified time is later than
        // getFireIncidentNow's when both are built together.
        incident.modified = new Date(System.currentTimeMillis() + 10000);
        incident.address = MapCodeModel.getOumeCode();
        incident.parsedAddress = "架空町1丁目1番地";

        MailModel mail = new MailModel();
        mail.title = "【火災発生のお知らせ】";
        mail.message = "ただ今市内に発生した火災は、架空町1丁目1番地付近の建物火災です。";
        mail.date = new Date(System.currentTimeMillis() + 10000);
        incident.mails.add(mail);

        MailModel mail2 = new MailModel();
        mail2.title = "【鎮火のお知らせ】";
        mail2.message = "火災は無事に鎮火しました";
        // The second mail is dated one hour ahead (3600 * 1000 ms), later than both the first mail
        // and modified.
        mail2.date = new Date(System.currentTimeMillis() + 3600 * 1000);
        incident.mails.add(mail2);
        if (!incident.valid()) {
            throw new IllegalStateException();
        }
        return incident;
    }

    @Deprecated
    public static IncidentModel getFireIncidentMistake() {
        IncidentModel incident = new IncidentModel();
        incident.uniqueId = "id_test_kasai3";
        incident.type = IncidentType.Fire;
        incident.status = IncidentStatus.MISTAKE;
        incident.modified = new Date(System.currentTimeMillis() + 20000);
        // No parsedAddress is set for this sample; valid does not check it, so the sample still
        // passes.
        incident.address = MapCodeModel.getOumeCode();

        MailModel mail = new MailModel();
        mail.title = "【火災誤報のお知らせ】";
        mail.message = "先ほど火災発生のお知らせをいたしましたが、火災ではありませんでした。";
        mail.date = new Date(System.currentTimeMillis() + 20000);
        incident.mails.add(mail);
        if (!incident.valid()) {
            throw new IllegalStateException();
        }
        return incident;
    }

    @Deprecated
    public static IncidentModel getFireTraining() {
        IncidentModel incident = new IncidentModel();
        incident.uniqueId = "id_test_kasai_tr0";
        incident.type = IncidentType.Fire;
        incident.status = IncidentStatus.UNSOLVED;
        // Thirty seconds ahead, the latest modified time of the four samples.
        incident.modified = new Date(System.currentTimeMillis() + 30000);
        incident.address = MapCodeModel.getOumeCode();
        incident.parsedAddress = "架空町1丁目1番地";

        MailModel mail = new MailModel();
        mail.title = "【訓練 - 火災発生】";
        mail.message = "訓練です。\nただ今市内に発生した火災は、架空町1丁目1番地付近の建物火災です。";
        mail.date = new Date(System.currentTimeMillis() + 30000);

        incident.mails.add(mail);
        if (!incident.valid()) {
            throw new IllegalStateException();
        }
        return incident;
    }
}
