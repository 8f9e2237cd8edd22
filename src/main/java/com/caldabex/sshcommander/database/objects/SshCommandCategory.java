/*
 * Maps a named category of commands with a sort order, saved and deleted through the category DAO
 * obtained from the helper. The command count is held only in memory and has to be filled in by
 * whoever loads the category.
 */
package com.caldabex.sshcommander.database.objects;

import com.caldabex.sshcommander.database.utils.DatabaseHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable
public class SshCommandCategory
{
    /**
     * Assigned by ORMLite on first insert; createOrUpdate uses it to pick insert or update.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    private String label;

    @DatabaseField
    private int order;

    /**
     * Not a database field, so it is 0 after every load until setNumberOfCommands is called.
     */
    private int numberOfCommands;

    public SshCommandCategory()
    {
    }

    public SshCommandCategory(String label, int order)
    {
        this.label = label;
        this.order = order;
    }

    public void delete(DatabaseHelper databaseHelper)
    {
        try
        {
            databaseHelper.getSshCommandCategoryDao().delete(this);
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

        if (o == null || SshCommandCategory.class != o.getClass())
        {
            return false;
        }

        SshCommandCategory that = (SshCommandCategory) o;

        // Equality covers id and label only; two categories differing just in order are equal.
        if (id != that.id)
        {
            return false;
        }

        // Null-safe label check: both labels null counts as equal.
        return !(label != null ? !label.equals(that.label) : that.label != null);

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

    public int getNumberOfCommands()
    {
        return numberOfCommands;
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
        int result = id;
        // Built from the same fields as equals, keeping hashCode consistent with it.
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    public void save(DatabaseHelper databaseHelper)
    {
        try
        {
            // Errors are printed and swallowed, so after a failed insert a new category keeps id 0
            // and the caller is not told.
            databaseHelper.getSshCommandCategoryDao().createOrUpdate(this);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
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

    public void setNumberOfCommands(int numberOfCommands)
    {
        this.numberOfCommands = numberOfCommands;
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
        return "SshCommandCategory{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", order=" + order +
                '}';
    }
}
