/*
 * Maps a stored shell command with its display data (label, image, icon and colours), a default
 * server value, a check-before-launch flag, its own sort order and the time of its last run. save
 * and delete go through the command DAO obtained from the helper, and each prints and swallows
 * SQLException. Its order can live in two places, on the command itself or on an
 * OrganizerCategoryCommand row for a category, and updateOrder picks which one to change. A
 * runnableCommand can override the stored text without being persisted, with getRunnableCommand
 * falling back to the stored command.
 */
package com.caldabex.sshcommander.database.objects;

import android.text.TextUtils;

import com.caldabex.sshcommander.database.utils.DatabaseHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable
public class SshCommand
{
    /**
     * Assigned by ORMLite on first insert; createOrUpdate relies on it to choose between insert
     * and update.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    private String label;

    @DatabaseField
    private String imageUri;
    @DatabaseField
    private String command;
    @DatabaseField
    private int order;

    /**
     * The field name is also the column name, so renaming the field renames the column.
     */
    @DatabaseField
    private long defautServer;
    @DatabaseField
    private boolean needToChekBeforeLaunch;

    /**
     * Not part of equals or hashCode, so recording a run does not change equality.
     */
    @DatabaseField
    private long lastExecution;

    private String runnableCommand;

    /**
     * The icon and the three colour fields below are persisted but excluded from equals and
     * hashCode.
     */
    @DatabaseField
    private String commandIcon;
    @DatabaseField
    private int commandIconColor;
    @DatabaseField
    private int commandIconBackgroundColor;
    @DatabaseField
    private int commandCardBackgroundColor;

    public SshCommand()
    {
    }

    public SshCommand(String label, String imageUri, String command, boolean needToChekBeforeLaunch)
    {
        this.label = label;
        this.imageUri = imageUri;
        this.command = command;
        this.needToChekBeforeLaunch = needToChekBeforeLaunch;
    }

    public void delete(DatabaseHelper databaseHelper)
    {
        try
        {
            databaseHelper.getSshCommandDao().delete(this);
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
        if (o == null || SshCommand.class != o.getClass())
        {
            return false;
        }

        SshCommand that = (SshCommand) o;

        // Compares id, default server, flag, order, command, imageUri and label; two objects
        // differing only in lastExecution, icon or colours are equal.
        if (defautServer != that.defautServer)
        {
            return false;
        }
        if (id != that.id)
        {
            return false;
        }
        if (needToChekBeforeLaunch != that.needToChekBeforeLaunch)
        {
            return false;
        }
        if (order != that.order)
        {
            return false;
        }
        // Null-safe comparison: two nulls match, one null against a value does not.
        if (command != null ? !command.equals(that.command) : that.command != null)
        {
            return false;
        }
        if (imageUri != null ? !imageUri.equals(that.imageUri) : that.imageUri != null)
        {
            return false;
        }
        if (label != null ? !label.equals(that.label) : that.label != null)
        {
            return false;
        }

        return true;
    }

    /**
     * @return the commandCardBackgroundColor
     */
    public int getCommandCardBackgroundColor()
    {
        return commandCardBackgroundColor;
    }

    /**
     * @param commandCardBackgroundColor the commandCardBackgroundColor to set
     */
    public void setCommandCardBackgroundColor(int commandCardBackgroundColor)
    {
        this.commandCardBackgroundColor = commandCardBackgroundColor;
    }

    /**
     * @return the commandIconBackgroundColor
     */
    public int getCommandIconBackgroundColor()
    {
        return commandIconBackgroundColor;
    }

    /**
     * @param commandIconBackgroundColor the commandIconBackgroundColor to set
     */
    public void setCommandIconBackgroundColor(int commandIconBackgroundColor)
    {
        this.commandIconBackgroundColor = commandIconBackgroundColor;
    }

    /**
     * @return the commandIconColor
     */
    public int getCommandIconColor()
    {
        return commandIconColor;
    }

    /**
     * @param commandIconColor the commandIconColor to set
     */
    public void setCommandIconColor(int commandIconColor)
    {
        this.commandIconColor = commandIconColor;
    }

    /**
     * @return the command
     */
    public String getCommand()
    {
        return command;
    }

    /**
     * @return the commandIcon
     */
    public String getCommandIcon()
    {
        return commandIcon;
    }

    /**
     * @return the defautServer
     */
    public long getDefautServer()
    {
        return defautServer;
    }

    /**
     * @return the id
     */
    public int getId()
    {
        return id;
    }

    /**
     * @return the imageUri
     */
    public String getImageUri()
    {
        return imageUri;
    }

    /**
     * @return the label
     */
    public String getLabel()
    {
        return label;
    }

    public long getLastExecution()
    {
        return lastExecution;
    }

    /**
     * @return the order
     */
    public int getOrder()
    {
        return order;
    }

    public String getRunnableCommand()
    {
        // A null or empty override falls through to the stored text, e.g. runnableCommand "" with
        // command "ls -l" returns "ls -l".
        if (!TextUtils.isEmpty(runnableCommand))
        {
            return runnableCommand;
        }
        return getCommand();
    }

    @Override
    public int hashCode()
    {
        int result = id;
        // Uses exactly the fields equals compares, so equal objects get equal hashes.
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (imageUri != null ? imageUri.hashCode() : 0);
        result = 31 * result + (command != null ? command.hashCode() : 0);
        result = 31 * result + order;
        // Folds the long into an int by xoring its halves: for defautServer 4294967296 the shift
        // gives 1, the xor gives 4294967297, and the cast keeps 1.
        result = 31 * result + (int) (defautServer ^ (defautServer >>> 32));
        result = 31 * result + (needToChekBeforeLaunch ? 1 : 0);
        return result;
    }

    /**
     * @return the needToChekBeforeLaunch
     */
    public boolean isNeedToChekBeforeLaunch()
    {
        return needToChekBeforeLaunch;
    }

    public void save(DatabaseHelper databaseHelper)
    {
        try
        {
            // createOrUpdate inserts when no row with this id exists and otherwise rewrites every
            // persisted column.
            databaseHelper.getSshCommandDao().createOrUpdate(this);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @param command the command to set
     */
    public void setCommand(String command)
    {
        this.command = command;
    }

    /**
     * @param commandIcon the commandIcon to set
     */
    public void setCommandIcon(String commandIcon)
    {
        this.commandIcon = commandIcon;
    }

    /**
     * @param defautServer the defautServer to set
     */
    public void setDefautServer(long defautServer)
    {
        this.defautServer = defautServer;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * @param imageUri the imageUri to set
     */
    public void setImageUri(String imageUri)
    {
        this.imageUri = imageUri;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setLastExecution(long lastExecution)
    {
        this.lastExecution = lastExecution;
    }

    /**
     * @param needToChekBeforeLaunch the needToChekBeforeLaunch to set
     */
    public void setNeedToChekBeforeLaunch(boolean needToChekBeforeLaunch)
    {
        this.needToChekBeforeLaunch = needToChekBeforeLaunch;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order)
    {
        this.order = order;
    }

    public void setRunnableCommand(String runnableCommand)
    {
        this.runnableCommand = runnableCommand;
    }

    @Override
    public String toString()
    {
        return "SshCommand{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", imageUri='" + imageUri + '\'' +
                ", command='" + command + '\'' +
                ", order=" + order +
                ", defautServer=" + defautServer +
                ", needToChekBeforeLaunch=" + needToChekBeforeLaunch +
                ", lastExecution=" + lastExecution +
                ", commandIcon='" + commandIcon + '\'' +
                ", commandIconColor=" + commandIconColor +
                ", commandIconBackgroundColor=" + commandIconBackgroundColor +
                ", commandCardBackgroundColor=" + commandCardBackgroundColor +
                '}';
    }

    /**
     * Stores newOrder either in the link row for this command and categoryId, or on the command
     * itself; the in-memory order field changes only in the second case.
     */
    public void updateOrder(DatabaseHelper databaseHelper, int categoryId, int newOrder)
    {
        // A category id of -1 means the order is kept on the command itself
        if (categoryId != -1)
        {
            try
            {
                // Only the order column of rows matching both ids is touched, so a command not
                // linked to categoryId changes no rows and raises no error.
                UpdateBuilder<OrganizerCategoryCommand, Integer> dbProcess = databaseHelper.getOrganizerCategoryCommandDao().updateBuilder();
                dbProcess.where().eq("category_id", categoryId).and().eq("command_id", this.id);
                dbProcess.updateColumnValue("order", newOrder);
                dbProcess.update();
            }
            catch (SQLException e)
            {
                // The failure is printed only; the stored order stays as it was.
                e.printStackTrace();
            }
        }
        else
        {
            setOrder(newOrder);
            // Saves the whole object, so any other unsaved changes to this command are written as
            // well.
            save(databaseHelper);
        }
    }
}
