/*
 * Stand-in for Google+ in Google Play services: the signed-in account's name and the person
 * behind it, made from that account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus
{
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus()
    {
    }

    public static class Account
    {
        public String getAccountName(GoogleApiClient client)
        {
            return client.getAccountName();
        }
    }

    public static class People
    {
        public Person getCurrentPerson(GoogleApiClient client)
        {
            return new Person(client.getAccountName());
        }
    }

    public static class Person
    {
        private final String m_accountName;

        Person(String accountName)
        {
            m_accountName = accountName;
        }

        public String getId()
        {
            return Integer.toString(m_accountName.hashCode() & 0x7fffffff);
        }

        public String getDisplayName()
        {
            int at = m_accountName.indexOf('@');
            return at > 0 ? m_accountName.substring(0, at) : m_accountName;
        }
    }
}
