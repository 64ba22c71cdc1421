/*
 * Declares one callback, onMessageContinue, which receives a MessageStep.MessageType value.
 */
package account.login.contract;

import account.login.fragment.MessageStep;

public interface LinkListener {

    void onMessageContinue(MessageStep.MessageType messageType);
}
