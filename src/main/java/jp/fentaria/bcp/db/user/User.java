/*
 * Wraps a user id together with a UserDatabase.Extra that holds the name, permission flags,
 * company summary and creation data. The constructors fill Extra from separate values or from a
 * UserDetailModel, and getUserDetailModel copies the fields back into a new UserDetailModel. The
 * company getters read through extra.company, so they need a company to have been set.
 */
package jp.fentaria.bcp.db.user;

import java.util.Date;

import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.model.company.CompanySummaryModel;
import jp.fentaria.bcp.model.user.UserDetailModel;

public class User {
    private final String id;

    private final UserDatabase.Extra extra;

    public User(String id,
                UserDatabase.Extra extra) {
        // The given Extra is stored as is, so later changes to it show through this User.
        this.id = id;
        this.extra = extra;
    }

    public User(String userId,
                String userName,
                boolean isSafetyConfirmation,
                boolean isAnswerAuth,
                boolean isConnect,
                CompanySummaryModel companyModel,
                Date createDate,
                boolean isCreatedUser) {
        // Starts from a new Extra; lastHistoriesUpdate keeps whatever default Extra gives it.
        this(userId, new UserDatabase.Extra());

        extra.name = userName;
        extra.isSafetyConfirmation = isSafetyConfirmation;
        extra.isAnswerAuth = isAnswerAuth;
        extra.isConnect = isConnect;
        extra.company = companyModel;
        extra.created = createDate;
        extra.isCreatedUser = isCreatedUser;
    }


    /**
     * The company comes separately because the detail model's own fields are copied without one.
     */
    public User(UserDetailModel model, CompanySummaryModel companyModel) {
        this(model.userId,
                model.name,
                model.isSafetyConfirmation,
                model.isAnswerAuth,
                model.isConnect,
                companyModel,
                model.created,
                model.isCreatedUser);
    }

    public String getUniqueId() {
        return id;
    }

    public String getName() {
        return extra.name;
    }

    /**
     * Each company getter dereferences extra.company, so a User built without a company throws
     * here.
     */
    public String getCompanyCode() {
        return extra.company.companyCode;
    }

    public String getCompanyName() {
        return extra.company.companyName;
    }

    public String getParentCompanyCode() {
        return extra.company.parentCompanyCode;
    }

    public String getParentCompanyName() {
        return extra.company.parentCompanyName;
    }

    public String getShikuchousonId() {
        return extra.company.shikuchousonId;
    }

    public boolean getSafetyConfirmation() {
        return extra.isSafetyConfirmation;
    }

    public boolean getAnswerAuth() {
        return extra.isAnswerAuth;
    }

    public boolean getConnect() {
        return extra.isConnect;
    }

    public Date getCreated() {
        return extra.created;
    }

    public boolean getCreatedUser() {
        return extra.isCreatedUser;
    }

    /**
     * UserからUserDetailModelを作る。
     */
    public UserDetailModel getUserDetailModel() {
        // Company data is not copied into the detail model, but lastHistoriesUpdate is, even
        // though no constructor sets it.
        UserDetailModel m = new UserDetailModel();

        m.userId = id;
        m.name = extra.name;
        m.created = extra.created;
        m.isAnswerAuth = extra.isAnswerAuth;
        m.isConnect = extra.isConnect;
        m.isSafetyConfirmation = extra.isSafetyConfirmation;

        m.lastHistoriesUpdate = extra.lastHistoriesUpdate;

        m.isCreatedUser = extra.isCreatedUser;

        return m;
    }

    public CompanySummaryModel getCompanyModel() {
        return extra.company;
    }

    @Deprecated
    public UserDatabase.Extra getExtra() {
        // Returns the live Extra, so writes through it change this User.
        return extra;
    }
}
