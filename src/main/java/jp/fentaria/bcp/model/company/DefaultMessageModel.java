/*
 * Holds a default message with safety-confirmation and answer-auth flags and two lists of group
 * names. The lists start empty rather than null, and valid returns true whatever the fields hold.
 */
package jp.fentaria.bcp.model.company;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.model.Model;

public class DefaultMessageModel extends Model {

    public boolean isSafetyConfirmation;
    public String message;
    public List<String> groupNames = new ArrayList<String>();
    public boolean isAnswerAuth;
    public List<String> pendingGroupNames = new ArrayList<String>();

    @Override
    public boolean valid() {
        return true;
    }
}
