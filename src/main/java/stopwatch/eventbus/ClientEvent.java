/*
 * Event that carries the Client it concerns, read back through getClient.
 */
package stopwatch.eventbus;

import stopwatch.domain.Client;

public class ClientEvent
{
    private Client client;

    public ClientEvent(Client client)
    {
        this.client = client;
    }

    public Client getClient()
    {
        return client;
    }
}
