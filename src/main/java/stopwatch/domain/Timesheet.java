/*
 * Holds a named set of clients, sums their work time and finds the earliest start and latest end
 * across them. The clients live in a TreeSet, so iteration order, getClient and indexOf all follow
 * the set's sorted order. Two transient flags, dirty and backUpCreated, record unsaved changes and
 * whether a backup copy exists. SaveTimesheetTask reads and sets both flags.
 */
package stopwatch.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings("unchecked")
public class Timesheet implements Serializable
{
    /**
     * Transient, so it is not written when the timesheet is serialized; callers set it, and
     * SaveTimesheetTask clears it after a successful write.
     */
    private transient boolean dirty;
    /**
     * Once true, SaveTimesheetTask skips making another backup copy for this instance.
     */
    private transient boolean backUpCreated;
    
    /**
     * Defaults to the login name from the user.name system property.
     */
    private String name = System.getProperty("user.name");
    /**
     * Uses natural ordering, so every added Client must be Comparable, and a client that compares
     * equal to an existing one is not added.
     */
    private Set clients = new TreeSet();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
    public Set getClients()
    {
        return clients;
    }

    public void addClient(Client client)
    {
        clients.add(client);
    }

    public void removeClient(Client client)
    {
        for (Iterator iter = clients.iterator(); iter.hasNext();)
        {
            // Matches by identity, unlike indexOf, which uses equals.
            if (iter.next() == client)
                iter.remove();
        }
    }

    public int getClientCount()
    {
        return clients.size();
    }

    public Client getClient(int index)
    {
        // Copies the set to an array on each call; index must be in 0..size-1, or the array access
        // throws.
        return (Client)clients.toArray()[index];
    }

    public int indexOf(Client client)
    {
        int i = 0;
        for (Iterator iter = clients.iterator(); iter.hasNext(); i++)
        {
            Client element = (Client)iter.next();
            if (element.equals(client))
                return i;
        }

        return -1;
    }

    public Client findClientByName(String name)
    {
        for (Iterator clientIter = clients.iterator(); clientIter.hasNext();)
        {
            Client client = (Client)clientIter.next();
            if (client.getName().equals(name))
                return client;
        }

        return null;
    }

    public Iterator clientIterator()
    {
        return clients.iterator();
    }

    public long getWorkTime()
    {
        long workTime = 0;
        for (Iterator clientIter = clients.iterator(); clientIter.hasNext();)
        {
            Client client = (Client)clientIter.next();
            workTime += client.getWorkTime();
        }

        return workTime;
    }

    public Date getStartTime()
    {
        // With no clients the loop never runs and the result is Date(Long.MAX_VALUE); getEndTime
        // likewise returns Date(Long.MIN_VALUE).
        long startTimeInMillis = Long.MAX_VALUE;
        for (Iterator clientIter = clients.iterator(); clientIter.hasNext();)
        {
            Client client = (Client)clientIter.next();
            if (client.getStartTime().getTime() < startTimeInMillis)
                startTimeInMillis = client.getStartTime().getTime();
        }

        return new Date(startTimeInMillis);
    }

    public Date getEndTime()
    {
        long endTimeInMillis = Long.MIN_VALUE;
        for (Iterator clientIter = clients.iterator(); clientIter.hasNext();)
        {
            Client client = (Client)clientIter.next();
            if (client.getEndTime().getTime() > endTimeInMillis)
                endTimeInMillis = client.getEndTime().getTime();
        }

        return new Date(endTimeInMillis);
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public boolean isBackUpCreated()
    {
        return backUpCreated;
    }

    public void setBackUpCreated(boolean backUpCreated)
    {
        this.backUpCreated = backUpCreated;
    }
}
