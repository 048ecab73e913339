// Replacement for the maker's servers, written for this project: the seed data (domain, server
// settings, users) read from stubs/server/seed.json. The file also holds the school tree and groups.
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.Gson;

public class Seed {

	public String domain;
	public Config config;
	public List<User> users;
	public List<Node> tree;
	public List<Group> groups;

	/** Server settings answered by the account check; tests may change them. */
	public static class Config {
		/** "0" no update, "1" optional, "2" forced. */
		public String updateFlag, updateContent, bytalkcrowdid;
		public int treeVersion;
	}

	public static class User {
		public String account, pwd, name, mobile, icag, icsn, icantalk;
	}

	/** A tree node (class or school); members are accounts. */
	public static class Node {
		public String id, name, parent;
		public List<String> members;
	}

	/** A chat group; owner and members are accounts. */
	public static class Group {
		public String id, name, owner;
		public List<String> members;
	}

	static Seed load() throws IOException {
		return new Gson().fromJson(Files.readString(Path.of(System.getProperty("stub.seed", "stubs/server/seed.json"))), Seed.class);
	}

	public User user(String account) {
		for (User u : users)
			if (u.account.equals(account))
				return u;
		return null;
	}
}
