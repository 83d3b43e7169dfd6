/*
 * Event that carries the Period it concerns, read back through getPeriod.
 */
package stopwatch.eventbus;

import stopwatch.domain.Period;

public class PeriodEvent
{
    private Period period;

    public PeriodEvent(Period period)
    {
        this.period = period;
    }

    public Period getPeriod()
    {
        return period;
    }
}
