/*
 * Empty interface that declares no queries of its own.
 */
package jes.ioc.daoX.ext;

public interface JesSmsCorrelationUserMapperDAO {
}
