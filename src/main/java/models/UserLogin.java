package models;

/**
 * Plain data holder for the user kept in the user_login table.
 */
public class UserLogin {

    private String nameUser;
    private String emailUsr;

    public String getNameUser() {
        return nameUser;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public String getEmailUsr() {
        return emailUsr;
    }

    public void setEmailUsr(String emailUsr) {
        this.emailUsr = emailUsr;
    }
}
