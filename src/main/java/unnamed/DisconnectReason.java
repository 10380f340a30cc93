package unnamed;

/**
 * Why a Bump connection ended: this user quit, the network was lost, the other user quit, or
 * the other phone stopped answering.
 */
public enum DisconnectReason {
    /**
     * GoodbyeTask reports END_OTHER_USER_QUIT to the connection's listener.
     */
    END_USER_QUIT, END_LOST_NET, END_OTHER_USER_QUIT, END_OTHER_USER_LOST
}
