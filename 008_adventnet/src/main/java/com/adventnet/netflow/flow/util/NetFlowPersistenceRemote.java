/*
 * Looks up the Persistence home through JNDI once, narrows it and creates a PersistenceRemote,
 * then keeps that object in a static field so later calls reuse it.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class NetFlowPersistenceRemote {
    
    private static PersistenceRemote persistence = null;
    public NetFlowPersistenceRemote() 
    {
    }
    public static PersistenceRemote getPersistence()
    {
        if(persistence != null)
        {
            return persistence;
        }
        try
        {
      	    InitialContext ic = new InitialContext();
      	    java.lang.Object obj = ic.lookup("Persistence");
      	    PersistenceRemoteHome home = (PersistenceRemoteHome)PortableRemoteObject.narrow(obj,PersistenceRemoteHome.class) ;
      	    // The result is cached only on success; a failed lookup leaves the field null, so the
      	    // next call tries again.
      	    persistence = home.create();
      	    return persistence;
      	}
      	catch(NamingException me)
  		{
  			me.printStackTrace();
  		}
  		catch(RemoteException me)
  		{
  			me.printStackTrace();
  		}
  		catch(CreateException me)
  		{
  			me.printStackTrace();
  		}
  		// Callers get null after any naming, remote or create failure.
  		return null;
   	}
}
