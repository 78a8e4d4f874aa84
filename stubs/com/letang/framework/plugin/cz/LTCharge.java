/*
 * Stand-in for the SMS billing SDK's charge service, which is not served to this project. It
 * sends nothing and answers unpaid: startCharge() marks the charge started and ends it at once,
 * not paid. Only a test's own call to setPaid(true) makes a charge end paid.
 */
package com.letang.framework.plugin.cz;

public final class LTCharge
{
    private static LTCharge instance = null;

    private boolean started = false;
    private boolean success = false;
    private boolean paid = false;

    public static LTCharge getInstance()
    {
        if(instance == null)
        {
            instance = new LTCharge();
        }

        return instance;
    }

    public void startCharge()
    {
        started = true;
        success = paid;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void setStarted(boolean started)
    {
        this.started = started;
    }

    public boolean isRunning()
    {
        return false;
    }

    public boolean chargeSuccess()
    {
        return success;
    }

    /**
     * For tests only: the charges started after this end paid.
     */
    public void setPaid(boolean paid)
    {
        this.paid = paid;
    }
}
