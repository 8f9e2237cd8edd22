/*
 * Maps one row of a link table that ties an SshCommandCategory to an SshCommand and carries the
 * command's position within that category. The two foreign columns form a unique combination, and
 * save looks for an existing row with the same category and command before writing, so each pair
 * is stored once. Foreign objects are refreshed automatically when a row is loaded, and the column
 * definitions declare that deleting a referenced category or command cascades to its link rows.
 */
package com.caldabex.sshcommander.database.objects;

import com.caldabex.sshcommander.database.utils.DatabaseHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class OrganizerCategoryCommand
{
    /**
     * Assigned by ORMLite on insert and 0 until the link is saved; equals and hashCode depend on
     * it alone.
     */
    @DatabaseField(generatedId = true)
    int id;

    /**
     * ORMLite names this foreign column category_id, the name that save and SshCommand.updateOrder
     * filter on.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false, uniqueCombo = true, columnDefinition = "integer references SshCommandCategory(id) on delete cascade")
    private SshCommandCategory category;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false, uniqueCombo = true, columnDefinition = "integer references SshCommand(id) on delete cascade")
    private SshCommand command;

    /**
     * Position of the command inside this category; SshCommand.updateOrder rewrites it in place.
     */
    @DatabaseField
    private int order;

    public OrganizerCategoryCommand()
    {
    }

    public OrganizerCategoryCommand(SshCommandCategory category, SshCommand command, int order)
    {
        this.category = category;
        this.command = command;
        this.order = order;
    }

    public void delete(DatabaseHelper databaseHelper)
    {
        try
        {
            databaseHelper.getOrganizerCategoryCommandDao().delete(this);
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
        // Exact class check, so a subclass instance never compares equal.
        if (o == null || OrganizerCategoryCommand.class != o.getClass())
        {
            return false;
        }

        OrganizerCategoryCommand that = (OrganizerCategoryCommand) o;

        // Two unsaved links both have id 0 and so compare equal, whatever their category or
        // command.
        return id == that.id;

    }

    /**
     * @return the category
     */
    public SshCommandCategory getCategory()
    {
        return category;
    }

    /**
     * @return the command
     */
    public SshCommand getCommand()
    {
        return command;
    }

    /**
     * @return the id
     */
    public int getId()
    {
        return id;
    }

    /**
     * @return the order
     */
    public int getOrder()
    {
        return order;
    }

    @Override
    public int hashCode()
    {
        return id;
    }

    public void save(DatabaseHelper databaseHelper)
    {
        try
        {
            // Only create the link if this category/command pair is not stored yet
            Map<String, Object> found = new HashMap<>();
            // The values are the foreign objects themselves; ORMLite matches them on their ids.
            found.put("category_id", getCategory());
            found.put("command_id", getCommand());
            List<OrganizerCategoryCommand> x = databaseHelper.getOrganizerCategoryCommandDao().queryForFieldValuesArgs(found);


            // When a matching row already exists nothing is written, so a changed order on a
            // stored pair is not saved through this method.
            if (x == null || x.isEmpty())
            {
                databaseHelper.getOrganizerCategoryCommandDao().createOrUpdate(this);
            }
        }
        catch (SQLException e)
        {
            // Failures are only printed; the caller cannot tell whether the row was written.
            e.printStackTrace();
        }
    }

    /**
     * @param category the category to set
     */
    public void setCategory(SshCommandCategory category)
    {
        this.category = category;
    }

    /**
     * @param command the command to set
     */
    public void setCommand(SshCommand command)
    {
        this.command = command;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order)
    {
        this.order = order;
    }

    @Override
    public String toString()
    {
        return "OrganizerCategoryCommand{" +
                "id=" + id +
                ", category=" + category +
                ", command=" + command +
                ", order=" + order +
                '}';
    }
}
