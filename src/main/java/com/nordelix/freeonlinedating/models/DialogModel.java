/*
 * Holds one conversation entry: its id, the other participant as both an id and a loaded user
 * model, the latest message, a list position and the ids of unread messages. Callers fill it
 * through setters, and removeUnreadMessage shrinks the unread list in place.
 */
package com.nordelix.freeonlinedating.models;

import java.util.ArrayList;

public class DialogModel implements Cloneable {
    private String dialogId;
    private String interlocutorId; // interlocutor id
    private UserModel interlocutor;
    private FriendlyMessage lastMessage;
    private int position;
    private ArrayList<String> unreadMessages;

    /**
     * Object.clone copies fields shallowly, so a clone shares the same interlocutor, last message
     * and unread-message list with the original. Removing an unread id through one of them shows
     * in both.
     */
    @Override
    public DialogModel clone() throws CloneNotSupportedException {

        return (DialogModel) super.clone();
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getInterlocutorId() {
        return interlocutorId;
    }

    public void setInterlocutorId(String interlocutorId) {
        this.interlocutorId = interlocutorId;
    }

    public UserModel getInterlocutor() {
        return interlocutor;
    }

    public void setInterlocutor(UserModel interlocutor) {
        this.interlocutor = interlocutor;
    }

    public FriendlyMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(FriendlyMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public ArrayList<String> getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(ArrayList<String> unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    /**
     * Does nothing while no list has been set, and removes only the first matching id.
     */
    public void removeUnreadMessage(String messageId) {
        if (unreadMessages != null) unreadMessages.remove(messageId);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
