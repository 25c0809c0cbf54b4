/*
 * Contract returning the next id for a gyartoKod, tcKod and szamlaszam.
 */
package hu.briletix.pdfterminator.operation.csekk;

public interface GetNextIdActionIntf {
	
	int getNextId(short gyartoKod, short tcKod, String szamlaszam) throws Exception;
}
