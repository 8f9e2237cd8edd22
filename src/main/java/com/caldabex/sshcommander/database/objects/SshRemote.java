/*
 * Maps a saved SSH server entry: host, port and user, with optional password, key file path and
 * passphrase, a label, an image URI and the time of the last connection. save and delete go
 * through the remote DAO obtained from the helper and only print SQLException. equals and hashCode
 * identify an entry by host, port and user rather than by its database id, and
 * getDisplayableRemote chooses the text shown for the entry.
 */
package com.caldabex.sshcommander.database.objects;

import android.text.TextUtils;

import com.caldabex.sshcommander.database.utils.DatabaseHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable
public class SshRemote
{
    /**
     * Assigned by ORMLite on insert and used by createOrUpdate to tell a new entry from a stored
     * one, even though equality ignores it.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    private String host;
    @DatabaseField
    private String user;
    @DatabaseField
    private String password;
    @DatabaseField
    private int port;
    @DatabaseField
    private String label;
    @DatabaseField
    private String imageUri;
    @DatabaseField
    private long lastConnexion;
    @DatabaseField
    private String rsapath;
    @DatabaseField
    private String passphrase;

    public SshRemote()
    {
        // ORMLite builds loaded rows through this constructor; port starts at 22, the standard SSH
        // port, and is then replaced by the stored value.
        port = 22;
    }

    /**
     * Every other field stays null or 0 here, and port takes only the given value with no default.
     */
    public SshRemote(String host, int port, String user)
    {
        this.host = host;
        this.port = port;
        this.user = user;
    }

    public void delete(DatabaseHelper databaseHelper)
    {
        try
        {
            databaseHelper.getSshRemoteDao().delete(this);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || SshRemote.class != o.getClass())
        {
            return false;
        }

        SshRemote remote = (SshRemote) o;

        // Only port, host and user are compared, so two rows with the same three values are equal
        // even with different ids, labels or passwords.
        if (port != remote.port)
        {
            return false;
        }

        if (host != null ? !host.equals(remote.host) : remote.host != null)
        {
            return false;
        }

        return !(user != null ? !user.equals(remote.user) : remote.user != null);

    }

    public String getDisplayableRemote()
    {
        // String concatenation turns a null host into the text "null", e.g. "null:22".
        String remoteStr = host + ":" + port;
        // The label wins only when it is set and is not the host in another letter case: host
        // "example.org", port 2222 and label "Example.org" give "example.org:2222", while label
        // "Build box" gives "Build box".
        if (!TextUtils.isEmpty(label) && !label.equalsIgnoreCase(host))
        {
            return label;
        }
        return remoteStr;
    }

    /**
     * @return the host
     */
    public String getHost()
    {
        return host;
    }

    /**
     * @return the id
     */
    public int getId()
    {
        return id;
    }

    /**
     * @return the label
     */
    public String getLabel()
    {
        return label;
    }

    public long getLastConnexion()
    {
        return lastConnexion;
    }

    public String getPassphrase()
    {
        return passphrase;
    }

    /**
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * @return the port
     */
    public int getPort()
    {
        return port;
    }

    public String getRsaPath()
    {
        return rsapath;
    }

    /**
     * @return the user
     */
    public String getUser()
    {
        return user;
    }

    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals, so equal remotes hash equally.
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + port;
        result = 31 * result + (user != null ? user.hashCode() : 0);
        return result;
    }

    public void save(DatabaseHelper databaseHelper)
    {
        try
        {
            databaseHelper.getSshRemoteDao().createOrUpdate(this);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @param host the host to set
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setLastConnexion(long lastConnexion)
    {
        this.lastConnexion = lastConnexion;
    }

    public void setPassphrase(String passphrase)
    {
        this.passphrase = passphrase;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * @param port the port to set
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    public void setRsaPath(String rsapath)
    {
        this.rsapath = rsapath;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    @Override
    public String toString()
    {
        // Password and passphrase are left out of this text.
        return "SshRemote{" +
                "id=" + id +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", user='" + user + '\'' +
                ", label='" + label + '\'' +
                ", imageUri='" + imageUri + '\'' +
                ", rsaPath='" + rsapath + '\'' +
                ", lastConnexion=" + lastConnexion +
                '}';
    }
}
