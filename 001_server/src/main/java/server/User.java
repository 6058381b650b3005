package server;

/**
 * Přihlášený nebo evidovaný uživatel chatu.
 * toString() dává tvar, ve kterém se uživatel posílá klientovi: id, username, status, jméno a příjmení, každé na vlastním řádku.
 */
public class User {
	private final int id;
	private final String username;
	private STATUS_USER status;
	private final String firstname;
	private final String surname;

	public User(int id, String username, STATUS_USER status, String firstname, String surname) {
		this.id = id;
		this.username = username;
		this.status = status;
		this.firstname = firstname;
		this.surname = surname;
	}

	public int getID() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public STATUS_USER getStatus() {
		return status;
	}

	public void setStatus(STATUS_USER status) {
		this.status = status;
	}

	@Override
	public String toString() {
		String endLine = System.lineSeparator();
		return id + endLine + username + endLine + status.name() + endLine + firstname + endLine + surname + endLine;
	}
}
