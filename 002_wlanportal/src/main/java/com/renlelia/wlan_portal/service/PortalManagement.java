package com.renlelia.wlan_portal.service;

import com.renlelia.eapcontroller.client.EAPControllerException;
import com.renlelia.eapcontroller.client.Guest;
import com.renlelia.util.Ping;
import com.renlelia.wlan_portal.admin.security.CurrentAdmin;
import com.renlelia.wlan_portal.backend.DataService;
import com.renlelia.wlan_portal.backend.SendMailService;
import com.renlelia.wlan_portal.backend.db.WlanSessionRepository;
import com.renlelia.wlan_portal.eapcontroller.EAPControllerBean;
import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.RegistrationNotification;
import com.renlelia.wlan_portal.entities.Site;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.entities.WlanSessionPK;
import com.renlelia.wlan_portal.user.security.CurrentUser;
import com.renlelia.wlan_portal.user.security.UserParameters;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.vaadin.data.Result;
import com.vaadin.data.provider.Query;
import com.vaadin.data.provider.QuerySortOrder;
import com.vaadin.shared.data.sort.SortDirection;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import javax.transaction.Transactional;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

@Service
public class PortalManagement {

    private static final Logger LOG = LoggerFactory.getLogger(PortalManagement.class);

    /**
     * E is the entity, K its key and F the filter. getId and getEntityByParam turn keys into
     * strings and back, which lets an entity be addressed by a single text parameter.
     */
    public interface EntityManager<E, K, F> {
        E getEntityById(K id);

        E getEntityByParam(String param);

        String getId(E entity);

        /**
         * Must use the same filtering as fetch so that counts and pages agree.
         */
        int countEntities(Query<E, String> query, long siteId, F filter);

        List<E> fetch(Query<E, String> query, long siteId, F f);

        /**
         * The implementations return false instead of throwing when the repository call fails.
         */
        boolean saveEntity(E entity);

        boolean deleteEntity(E entity);
    }

    private final DataService dataService;
    private final SendMailService mailService;
    private final EAPControllerBean eapControllerBean;

    private final AdminManager adminManager;
    private final PrincipalManager principalManager;
    private final UserManager userManager;
    private final VoucherManager voucherManager;
    private final RegistrationManager registrationManager;
    private final DeviceManager deviceManager;
    private final WlanSessionManager wlanSessionManager;

    /**
     * entity manager for admins
     *
     * <ul>
     *     <li>F: any character sequence that matches admin login name, first name or last name</li>
     * </ul>
     */
    public class AdminManager implements EntityManager<Admin, Long, String> {
        @Override
        public Admin getEntityById(Long id) {
            return dataService.getAdminRepository().findOne(id);
        }

        @Override
        public Admin getEntityByParam(String param) {
            return getEntityById(Long.valueOf(param));
        }

        @Override
        public String getId(Admin entity) {
            Objects.requireNonNull(entity, "Cannot provide an id for a null admin.");
            return String.valueOf(entity.getId());
        }

        @Override
        public int countEntities(Query<Admin, String> query, long siteId, String filter) {
            // The siteId argument is not used; the site always comes from
            // CurrentSite.getAdminSiteId(). The filter is passed twice so it can match either of
            // two name columns.
            return dataService.getAdminRepository().countFiltered(CurrentSite.getAdminSiteId(), filter,
                    filter);
        }

        @Override
        public List<Admin> fetch(Query<Admin, String> query, long siteId, String filter) {
            List<Sort.Order> sortColumns = new ArrayList<>();
            for (QuerySortOrder qso: query.getSortOrders()) {
                sortColumns.add(translateSortColumn(qso));
            }
            Sort sort = new Sort(sortColumns);
            // Spring pages are numbered, so the page is offset / limit: offset 50 and limit 25
            // give page 2. An offset that is not a multiple of the limit is rounded down to a page
            // start, and a limit of 0 throws ArithmeticException.
            Pageable pageable = new PageRequest(query.getOffset() / query.getLimit(), query.getLimit(), sort);

            return dataService.getAdminRepository().findFiltered(CurrentSite.getAdminSiteId(), filter, filter,
                    pageable);
        }

        @Override
        @Transactional
        public boolean saveEntity(Admin entity) {
            try {
                dataService.getAdminRepository().save(entity);
                return true;
            } catch (Exception e) {
                LOG.error("failed to save admin", e);
                return false;
            }
        }

        @Override
        @Transactional
        public boolean deleteEntity(Admin entity) {
            try {
                dataService.getAdminRepository().delete(entity);
                return true;
            } catch (Exception e) {
                LOG.error("failed to delete admin", e);
                return false;
            }
        }

        /**
         * @param admin the admin to check
         * @return true if the admin can be deleted
         */
        public boolean isDeletable(Admin admin) {
            // Admins may not delete their own account.
            if (admin.getId().equals(CurrentAdmin.getAdminId())) {
                return false;   // cannot delete oneself
            }

            // Cannot delete admin if there are principals who have been validated by the admin
            if (dataService.getPrincipalRepository()
                    .countBySiteIdAndValidatedBy(CurrentSite.getAdminSiteId(), admin) != 0) {
                return false;
            }
            return true;
        }

        /**
         * find the admin with a given login name
         *
         * @param siteId the id of the site to search in
         * @param loginName the admin's login name
         * @return the admin's record id or null if not found
         */
        public Long findIdByLoginName(long siteId, String loginName) {
            List<Admin> admins = dataService.getAdminRepository().findBySiteIdAndLoginNameIgnoreCase(siteId, loginName);
            if (admins.isEmpty()) {
                return null;
            }
            // Login names are looked up ignoring case. Duplicates are only logged, and the first
            // match is returned.
            if (admins.size() != 1) {
                LOG.error("More than one admin named {}", loginName);
            }
            return admins.get(0).getId();    // not really interested in 'all entries' on error
        }

    }

    /**
     * entity manager for principals<br>
     *     F = Pair<Boolean,String> where<br>
     *     <ul>
     *         <li>F.First is flag 'forVoucher' indicating to select only accounts for vouchers or users</li>
     *         <li>F.Second is any character sequence that matches the principal's login name or name or student id<br/></li>
     *     </ul>
     */
    public class PrincipalManager implements EntityManager<Principal, Long, Pair<Boolean,String>> {
        @Override
        public Principal getEntityById(Long id) {
            return dataService.getPrincipalRepository().findOne(id);
        }

        @Override
        public Principal getEntityByParam(String param) {
            return getEntityById(Long.valueOf(param));
        }

        @Override
        public String getId(Principal entity) {
            Objects.requireNonNull(entity, "Cannot provide an id for a null principal.");
            return String.valueOf(entity.getId());
        }

        @Override
        public int countEntities(Query<Principal, String> query, long siteId, Pair<Boolean, String> filter) {
            return dataService.getPrincipalRepository()
                    .countFiltered(CurrentSite.getAdminSiteId(), filter.getFirst(),
                            filter.getSecond(), filter.getSecond());
        }

        @Override
        public List<Principal> fetch(Query<Principal, String> query, long siteId, Pair<Boolean, String> filter) {
            List<Sort.Order> sortColumns = new ArrayList<>();
            for (QuerySortOrder qso: query.getSortOrders()) {
                sortColumns.add(translateSortColumn(qso));
            }
            Sort sort = new Sort(sortColumns);
            Pageable pageable = new PageRequest(query.getOffset() / query.getLimit(), query.getLimit(), sort);

            return dataService.getPrincipalRepository().findFiltered(CurrentSite.getAdminSiteId(),
                    filter.getFirst(), filter.getSecond(), filter.getSecond(), pageable);
        }

        @Transactional
        @Override
        public boolean saveEntity(Principal entity) {
            try {
                dataService.getPrincipalRepository().save(entity);
                return true;
            } catch (Exception e) {
                LOG.error("Failed to save principal", e);
                return false;
            }
        }

        @Override
        @Transactional
        public boolean deleteEntity(Principal entity) {
            try {
                dataService.getPrincipalRepository().delete(entity);
                return true;
            } catch (Exception e) {
                LOG.error("Failed to delete principal", e);
                return false;
            }
        }

        /**
         * activate principal (e.g. from registration)
         *
         * @param principal the principal to activate
         * @param adminId id of the administrator activating the registration
         * @return <code>true</code> on success
         */
        @Transactional
        public boolean activatePrincipal(Principal principal, long adminId) {
            try {
                // getOne returns a lazy JPA reference without querying, so a nonexistent admin id
                // may only fail when the reference is used or flushed.
                Admin admin = getAdminById(adminId);
                RegistrationNotification registration = principal.getRegistration();
                // Activating a principal also removes any registration still pending for it.
                if (registration != null) {
                    dataService.getNotificationRepository().delete(registration);
                }

                principal.setValidatedBy(admin);
                principal.setValidatedAt(System.currentTimeMillis());
                dataService.getPrincipalRepository().save(principal);

                return true;
            } catch (Exception e) {
                LOG.error("Failed to activate principal", e);
                return false;
            }
        }

        /**
         * refuse principal (e.g. from registration)
         *
         * @param principal the principal to refuse
         * @param adminId id of the administrator refusing the registration
         * @return <code>true</code> on success
         */
        @Transactional
        public boolean refusePrincipal(Principal principal, long adminId) {
            try {
                dataService.getPrincipalRepository().delete(principal);

                return true;
            } catch (Exception e) {
                LOG.error("Failed to refuse principal", e);
                return false;
            }
        }

        public Principal getPrincipal(Site site, boolean voucher, String username) {
            Optional<Principal> principal =
                    dataService.getPrincipalRepository().findBySiteAndVoucherAndLoginName(site, voucher, username);
            return (principal.isPresent()) ? principal.get() : null;
        }

        /**
         * find the principal with a given login name
         *
         * @param siteId the id of the site to search in
         * @param voucher <code>true</code> = don't search in user accounts
         * @param loginName the principal's login name
         * @return the principal's record id or null if not found
         */
        public Long findIdByLoginName(long siteId, boolean voucher, String loginName) {
            Optional<Long> optId =
                    dataService.getPrincipalRepository().findIdBySiteIdAndVoucherAndLoginName(siteId, voucher, loginName);
            return optId.isPresent() ? optId.get() : null;
        }

        /**
         * Checks if the principal can be safely deleted.
         *
         * @param principal the principal to check
         * @return <code>true</code> if the principal can be deleted
         */
        public boolean isDeletable(Principal principal) {
            // A principal with any device that still has an open session (no logout time) must not
            // be deleted.
            for (Device device: principal.getDevices()) {
                if (dataService.getWlanSessionRepository().countByIdDeviceIdAndLogoutTimeIsNull(device.getId()) > 0) {
                    return false;   // cannot delete principal while session is active
                }
            }

            return true;
        }

    }

    /**
     * abstract base type to select entity managers on different subsets of principals
     */
    public abstract class AbstractPrincipalManager implements EntityManager<Principal, Long, String> {

        /**
         * true selects voucher principals, false user principals. It is set once by UserManager or
         * VoucherManager.
         */
        private final boolean forVoucher;
        private final PrincipalManager delegate;

        protected AbstractPrincipalManager(boolean forVoucher, PrincipalManager delegate) {
            this.forVoucher = forVoucher;
            this.delegate = delegate;
        }

        @Override
        public Principal getEntityById(Long id) {
            return delegate.getEntityById(id);
        }

        @Override
        public Principal getEntityByParam(String param) {
            return delegate.getEntityByParam(param);
        }

        @Override
        public String getId(Principal entity) {
            return delegate.getId(entity);
        }

        @Override
        public int countEntities(Query<Principal, String> query, long siteId, String filter) {
            return delegate.countEntities(query, siteId,
                    Pair.of(forVoucher, filter));
        }

        @Override
        public List<Principal> fetch(Query<Principal, String> query, long siteId, String filter) {
            return delegate.fetch(query, siteId,
                    Pair.of(forVoucher, filter));
        }

        @Override
        public boolean saveEntity(Principal entity) {
            return delegate.saveEntity(entity);
        }

        @Override
        public boolean deleteEntity(Principal entity) {
            return delegate.deleteEntity(entity);
        }

        public boolean activatePrincipal(Principal principal, long adminId) {
            return delegate.activatePrincipal(principal, adminId);
        }

        public boolean refusePrincipal(Principal principal, long adminId) {
            return delegate.refusePrincipal(principal, adminId);
        }

        /**
         * Passes the voucher argument through as given; the view's own forVoucher flag is not
         * applied here.
         */
        public Principal getPrincipal(Site site, boolean voucher, String username) {
            return delegate.getPrincipal(site, voucher, username);
        }

        /**
         * Unlike getPrincipal, this lookup applies the view's forVoucher flag.
         */
        public Long findIdByLoginName(long siteId, String loginName) {
            return delegate.findIdByLoginName(siteId, forVoucher, loginName);
        }

        public boolean isDeletable(Principal principal) {
            return delegate.isDeletable(principal);
        }
    }

    /**
     * entity manager for users<br>
     * F = String which is any character sequence that matches the principal's login name or name or student id<br/>
     */
    public final class UserManager extends AbstractPrincipalManager {
        public UserManager(PrincipalManager delegate) {
            super(false, delegate);
        }
    }

    /**
     * entity manager for vouchers<br>
     * F = String which is any character sequence that matches the principal's login name or name or student id<br/>
     */
    public final class VoucherManager extends AbstractPrincipalManager {
        public VoucherManager(PrincipalManager delegate) {
            super(true, delegate);
        }
    }

    /**
     * entity manager for registrations
     *
     * <ul>
     *     <li>F: any character sequence to filter the registrations by</li>
     * </ul>
     */
    public final class RegistrationManager implements EntityManager<RegistrationNotification, String, String> {
        @Override
        public RegistrationNotification getEntityById(String id) {
            return dataService.getNotificationRepository().findOne(id);
        }

        @Override
        public RegistrationNotification getEntityByParam(String param) {
            return getEntityById(param);
        }

        @Override
        public String getId(RegistrationNotification entity) {
            return entity.getNotificationId();
        }

        @Override
        public int countEntities(Query<RegistrationNotification, String> query, long siteId, String filter) {
            // Counts within the siteId argument; the filter is passed once for each of three
            // matched columns.
            return dataService.getNotificationRepository().countFiltered(siteId, filter, filter, filter);
        }

        @Override
        public List<RegistrationNotification> fetch(Query<RegistrationNotification, String> query, long siteId, String f) {
            List<Sort.Order> sortColumns = new ArrayList<>();
            for (QuerySortOrder qso: query.getSortOrders()) {
                sortColumns.add(translateSortColumn(qso));
            }
            Sort sort = new Sort(sortColumns);
            Pageable pageable = new PageRequest(query.getOffset() / query.getLimit(), query.getLimit(), sort);

            return dataService.getNotificationRepository().findFiltered(CurrentSite.getAdminSiteId(),
                    f, f, f, pageable);
        }

        @Override
        @Transactional
        public boolean saveEntity(RegistrationNotification entity) {
                // Only the registration's principal is saved; the notification itself is not
                // written here.
                try {
                    dataService.getPrincipalRepository().save(entity.getPrincipal());
                    return true;
                } catch (Exception e) {
                    LOG.error("Failed to save registration principal", e);
                    return false;
                }
        }

        @Override
        public boolean deleteEntity(RegistrationNotification entity) {
            try {
                dataService.getNotificationRepository().delete(entity);
                return true;
            } catch (Exception e) {
                LOG.error("Failed to delete registration", e);
                return false;
            }
        }

        @Transactional
        public RegistrationNotification create(Principal principal) {
            try {
                // The principal is saved first so the new notification refers to a stored
                // principal.
                dataService.getPrincipalRepository().save(principal);

                UUID nId = UUID.randomUUID();
                RegistrationNotification notification =
                        new RegistrationNotification(nId, System.currentTimeMillis() / 1000L, principal);
                dataService.getNotificationRepository().save(notification);
                return notification;
            } catch (Exception e) {
                LOG.error("createRegistration failed", e);
                return null;
            }
        }

        @Transactional
        public boolean activate(RegistrationNotification entity, long adminId) {
            try {
                Principal principal = entity.getPrincipal();
                Admin admin = getAdminById(adminId);

                principal.setValidatedBy(admin);
                principal.setValidatedAt(System.currentTimeMillis());
                // Removes the notification and records who validated the principal, both in one
                // transaction.
                dataService.getNotificationRepository().delete(entity);
                dataService.getPrincipalRepository().save(principal);
                return true;
            } catch (Exception e) {
                LOG.error("Failed to activate registration", e);
                return false;
            }
        }

        @Transactional
        public boolean refuse(RegistrationNotification entity, long adminId) {
            try {
                Principal principal = entity.getPrincipal();
                // The notification refers to the principal, so it is deleted before the principal.
                dataService.getNotificationRepository().delete(entity);
                dataService.getPrincipalRepository().delete(principal);
                return true;
            } catch (Exception e) {
                LOG.error("Failed to refuse registration", e);
                return false;
            }
        }
    }

    /**
     * entity manager for devices
     *
     * <ul>
     *     <li>F: <ul>
     *         <li>owner name: any character sequence that matches the principal's login name or name or student id</li>
     *         <li>mac address</li>
     *     </ul></li>
     * </ul>
     */
    public final class DeviceManager implements EntityManager<Device, Long, DeviceFilter> {
        @Override
        public Device getEntityById(Long id) {
            return dataService.getDeviceRepository().findOne(id);
        }

        @Override
        public Device getEntityByParam(String param) {
            return getEntityById(Long.valueOf(param));
        }

        @Override
        public String getId(Device entity) {
            Objects.requireNonNull(entity, "Cannot provide an id for a null device.");
            return String.valueOf(entity.getId());
        }

        @Override
        public int countEntities(Query<Device, String> query, long siteId, DeviceFilter filter) {
            // Count and fetch must branch the same way so the grid's size matches its rows. With
            // no owner and no MAC the result is empty, not the whole device table.
            if (filter.getMac().isEmpty()) {
                if (filter.getOwnerName().isEmpty()) {
                    return 0;
                }
                return dataService.getDeviceRepository().countFilteredByUser(CurrentSite.getAdminSiteId(),
                        filter.isVoucher(), filter.getOwnerName());
            } else {
                // A MAC-only search ignores the voucher flag, so it finds devices of both users
                // and vouchers.
                if (filter.getOwnerName().isEmpty()) {
                    return dataService.getDeviceRepository().countFilteredByMac(CurrentSite.getAdminSiteId(),
                            filter.getMac());
                }
                return dataService.getDeviceRepository().countFilteredByUserAndMac(CurrentSite.getAdminSiteId(),
                        filter.isVoucher(), filter.getOwnerName(), filter.getMac());
            }
        }

        @Override
        public List<Device> fetch(Query<Device, String> query, long siteId, DeviceFilter filter) {
            List<Sort.Order> sortColumns = new ArrayList<>();
            for (QuerySortOrder qso: query.getSortOrders()) {
                sortColumns.add(translateSortColumn(qso));
            }
            Sort sort = new Sort(sortColumns);
            Pageable pageable = new PageRequest(query.getOffset() / query.getLimit(), query.getLimit(), sort);

            if (filter.getMac().isEmpty()) {
                if (filter.getOwnerName().isEmpty()) {
                    return Collections.emptyList();
                }
                return dataService.getDeviceRepository().findFilteredByUser(CurrentSite.getAdminSiteId(),
                        filter.isVoucher(), filter.getOwnerName(), pageable);
            } else {
                if (filter.getOwnerName().isEmpty()) {
                    return dataService.getDeviceRepository().findFilteredByMac(CurrentSite.getAdminSiteId(),
                            filter.getMac(), pageable);
                }
                return dataService.getDeviceRepository().findFilteredByUserAndMac(CurrentSite.getAdminSiteId(),
                        filter.isVoucher(), filter.getOwnerName(), filter.getMac(), pageable);
            }
        }

        @Override
        @Transactional
        public boolean saveEntity(Device entity) {
            try {
                dataService.getDeviceRepository().save(entity);
                return true;
            } catch (Exception e) {
                LOG.error("failed to save device", e);
                return false;
            }
        }

        @Override
        @Transactional
        public boolean deleteEntity(Device entity) {
            try {
                dataService.getDeviceRepository().delete(entity);
                return true;
            } catch (Exception e) {
                LOG.error("failed to delete device", e);
                return false;
            }        }
    }

    /**
     * entity manager for WLAN sessions
     *
     * <ul>
     *     <li>F: <ul>
     *         <li>IP address</li>
     *         <li>owner name: any character sequence that matches the principal's login name or name or student id</li>
     *         <li>mac address</li>
     *         <li><code>true</code> - only active sessions</li>
     *     </ul></li>
     * </ul>
     */
    public final class WlanSessionManager implements EntityManager<WlanSession, WlanSessionPK, WlanSessionFilter> {
        @Override
        public WlanSession getEntityById(WlanSessionPK id) {
            return dataService.getWlanSessionRepository().findOne(id);
        }

        @Override
        public WlanSession getEntityByParam(String param) {
            // Inverse of getId: "42.1500000000" gives device 42 and login time 1500000000. Without
            // a dot this throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
            // NumberFormatException.
            String[] part = param.split("\\.", 2);
            Device device = dataService.getDeviceRepository().findOne(Long.parseLong(part[0]));
            // An unknown device id yields null rather than an exception, since the key cannot be
            // built without the device.
            if (device == null) {
                return null;
            }
            WlanSessionPK key = new WlanSessionPK(device, Long.parseLong(part[1]));
            return getEntityById(key);
        }

        @Override
        public String getId(WlanSession entity) {
            Objects.requireNonNull(entity, "Cannot provide an id for a null session.");
            WlanSessionPK id = entity.getId();
            Objects.requireNonNull(id, "WlanSession key cannot be null");
            // Produces the "deviceId.loginTime" form that getEntityByParam parses, so both must be
            // changed together.
            return String.format(Locale.getDefault(), "%1$d.%2$d", id.getDevice().getId(), id.getLoginTime());
        }

        @Override
        public int countEntities(Query<WlanSession, String> query, long siteId, WlanSessionFilter filter) {
            // A non-empty IP filter takes precedence and ignores owner, MAC and the active-only
            // flag. It also uses the siteId argument, whereas the other branches use the admin's
            // current site.
            if (! filter.getIpAddress().isEmpty()) {
                return dataService.getWlanSessionRepository().countFilteredByIP(siteId, filter.getIpAddress());

            } else if (filter.getMac().isEmpty()) {
                // With neither owner nor MAC nothing is listed; an empty filter never means "all
                // sessions".
                if (filter.getOwnerName().isEmpty()) {
                    return 0;
                }
                return dataService.getWlanSessionRepository().countFilteredByUser(CurrentSite.getAdminSiteId(),
                        filter.isVoucher(), filter.getOwnerName(), filter.isActiveOnly());
            } else {
                if (filter.getOwnerName().isEmpty()) {
                    return dataService.getWlanSessionRepository().countFilteredByMac(CurrentSite.getAdminSiteId(),
                            filter.getMac(), filter.isActiveOnly());
                }
                return dataService.getWlanSessionRepository().countFilteredByUserAndMac(CurrentSite.getAdminSiteId(),
                        filter.isVoucher(), filter.getOwnerName(), filter.getMac(), filter.isActiveOnly());
            }
        }

        @Override
        public List<WlanSession> fetch(Query<WlanSession, String> query, long siteId, WlanSessionFilter filter) {
            List<Sort.Order> sortColumns = new ArrayList<>();
            for (QuerySortOrder qso: query.getSortOrders()) {
                sortColumns.add(translateSortColumn(qso));
            }
            Sort sort = new Sort(sortColumns);
            Pageable pageable = new PageRequest(query.getOffset() / query.getLimit(), query.getLimit(), sort);

            if (! filter.getIpAddress().isEmpty()) {
                return dataService.getWlanSessionRepository().findFilteredByIP(siteId,
                        filter.getIpAddress(), pageable);

            } else if (filter.getMac().isEmpty()) {
                if (filter.getOwnerName().isEmpty()) {
                    return Collections.emptyList();
                }
                return dataService.getWlanSessionRepository().findFilteredByUser(CurrentSite.getAdminSiteId(),
                        filter.isVoucher(), filter.getOwnerName(), filter.isActiveOnly(), pageable);
            } else {
                if (filter.getOwnerName().isEmpty()) {
                    return dataService.getWlanSessionRepository().findFilteredByMac(CurrentSite.getAdminSiteId(),
                            filter.getMac(), filter.isActiveOnly(), pageable);
                }
                return dataService.getWlanSessionRepository().findFilteredByUserAndMac(CurrentSite.getAdminSiteId(),
                        filter.isVoucher(), filter.getOwnerName(), filter.getMac(), filter.isActiveOnly(), pageable);
            }
        }

        @Override
        @Transactional
        public boolean saveEntity(WlanSession entity) {
            try {
                dataService.getWlanSessionRepository().save(entity);
                return true;
            } catch (Exception e) {
                LOG.error("failed to save device", e);
                return false;
            }
        }

        @Override
        @Transactional
        public boolean deleteEntity(WlanSession entity) {
            try {
                dataService.getWlanSessionRepository().delete(entity);
                return true;
            } catch (Exception e) {
                LOG.error("failed to delete device", e);
                return false;
            }
        }
    }

    @Autowired
    public PortalManagement(DataService dataService, SendMailService mailService, EAPControllerBean eapControllerBean) {
        this.dataService = dataService;
        this.mailService = mailService;
        this.eapControllerBean = eapControllerBean;

        // The inner managers reach dataService through this instance, so the services are assigned
        // first.
        this.adminManager = new AdminManager();
        this.principalManager = new PrincipalManager();
        // Both views share the one PrincipalManager, so it has to be created before them.
        this.userManager = new UserManager(principalManager);
        this.voucherManager = new VoucherManager(principalManager);
        this.registrationManager = new RegistrationManager();
        this.deviceManager = new DeviceManager();
        this.wlanSessionManager = new WlanSessionManager();
    }

    /**
     * get the entity manager for the admins table
     * @return the admin manager instance
     */
    public AdminManager getAdminManager() {
        return adminManager;
    }

    /**
     * get the entity manager for the principals table
     * @return the principal manager instance
     */
    public PrincipalManager getPrincipalManager() {
        return principalManager;
    }

    /**
     * get the entity manager for the principals for users table (filtered view of principals)
     * @return the user manager instance
     */
    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * get the entity manager for the principals for vouchers table (filtered view of principals)
     */
    public VoucherManager getVoucherManager() {
        return voucherManager;
    }

    /**
     * get the entity manager for the registrations table
     */
    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    /**
     * get the entity manager for the devices table
     * @return the device manager instance
     */
    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    /**
     * get the entity manager for the WLAN sessions table
     * @return the WLAN session manager instance
     */
    public WlanSessionManager getWlanSessionManager() {
        return wlanSessionManager;
    }

    /**
     * An unknown name yields null rather than an empty Optional.
     */
    public Site getSiteByName(String name) {
        Optional<Site> site = dataService.getSiteRepository().findByName(name);
        return (site.isPresent()) ? site.get() : null;
    }

    /**
     * find a site by its id
     *
     * @param siteId the site id
     * @return the corresponding site or null if it does not exist
     */
    public Site getSiteById(long siteId) {
        return dataService.getSiteRepository().findOne(siteId);
    }

    /**
     * perform the guest sign in
     *
     * @param param user parameters
     * @param device device record
     * @param loginTime login time
     * @param validUntil end of the session's validity in milliseconds
     * @return <code>true</code> on success
     */
    @Transactional
    public  boolean performSignIn(UserParameters param, Device device, long loginTime, long validUntil) {
        String guestId = null;
        try {
            // Closes any sessions of this device that are still open before the new one is
            // created, so a device never has two open sessions. It must run before authentication
            // so an earlier session cannot be matched again.
            dataService.getWlanSessionRepository().closeOpenSessionsOf(device.getId(), loginTime);
            // The controller receives the session length, not an end time: validUntil 5400000 with
            // loginTime 1800000 passes 3600000. From here on guestId is set, so later failures
            // must remove the guest entry again.
            guestId = eapControllerBean.authenticate(param.getSite(), param.getClientMac(), param.getEapMac(),
                    param.getSsid(), param.getRid(), validUntil - loginTime);

            Principal principal = device.getPrincipal();
            // A voucher without validFrom has never been used; until then validUntil holds a
            // duration, not an end time. On first sign-in it becomes absolute, in seconds like
            // every validity: a stored 3600 with loginTime 1000000 ms becomes 4600.
            if (principal.isVoucher() && (principal.getValidFrom() == null)) {
                principal.setValidFrom(loginTime / 1000L);
                principal.setValidUntil(loginTime / 1000L + principal.getValidUntil());
                dataService.getPrincipalRepository().save(principal);
            }

            WlanSession wlanSession = new WlanSession(device, loginTime, validUntil,
                    param.getIpAddress(), guestId,param.getEapMac());
            dataService.getWlanSessionRepository().save(wlanSession);

            CurrentUser.set(wlanSession, validUntil, guestId);

            return true;
        } catch (EAPControllerException e) {
            LOG.error("EAP controller authentication failed:");
            LOG.error("{} timeout={}", param.toString(), validUntil - loginTime);
            LOG.error("", e);
        } catch (Exception e) {
            LOG.error("signIn failed", e);
            // Disconnects and then deletes the guest, so the controller keeps no entry without a
            // matching stored session. A failure here is only logged, and the method still returns
            // false.
            if (guestId != null) {                        // the EAP controller guest entry was generated
                try {
                    eapControllerBean.disconnect(param.getSite(), guestId);
                    eapControllerBean.delete(param.getSite(), guestId);
                } catch (EAPControllerException e1) {
                    LOG.error("disconnect/delete failed", e1);
                }
            }
        }

        return false;
    }

    /**
     * perform the guest sign out
     *
     * @return the post-logout URL on success
     */
    @Transactional
    public String performUserSignOut() {
        Long deviceId = CurrentUser.getDeviceId();
        Long loginTime = CurrentUser.getLoginTime();
        String guestId = CurrentUser.getGuestId();

        // All three values are needed to find and close the session. If any one is missing the
        // user counts as not logged in and nothing is called.
        if ((guestId == null) || (deviceId == null) || (loginTime == null)) {
            LOG.info("not logged in");
            return null;
        }

        try {
            // The redirect URL is read before signing out, so it is available no matter what the
            // sign-out changes.
            String postLogoutUrl = getPostLogoutUrl(CurrentSite.getUserSiteId());

            WlanSession wlanSession = getWlanSessionByGuestId(CurrentSite.getUserSiteId(), guestId);
            if (wlanSession == null) {
                return null;    // already disconnected
            }

            // Passing null makes signOut fetch the guest record from the controller. CurrentUser
            // is cleared only when signOut did not throw.
            signOut(wlanSession, null, System.currentTimeMillis());
            CurrentUser.logout();
            return postLogoutUrl;
        } catch (Exception e) {
            LOG.error("sign out failed", e);
            return null;
        }
    }

    /**
     * close the WLAN session in the database and signs out the guest at the EAP controller
     *
     * @param wlanSession the wlan session
     * @param guest the corresponding guest record from the EAP controller or null to fetch the record
     * @param logoutTime the logout time to record
     * @throws EAPControllerException an error occurred communicating with the EAP controller
     */
    public void signOut(WlanSession wlanSession, Guest guest, long logoutTime) throws EAPControllerException {
        // The site name is taken from the principal behind the session's device. The controller is
        // addressed by site name, not by site id.
        String siteName = wlanSession.getDevice().getPrincipal().getSite().getName();
        // When no guest is passed, the record is fetched by guest id and MAC. A missing record
        // throws before anything is changed, so the session stays open.
        if (guest == null) {
            guest = eapControllerBean.getGuest(siteName, wlanSession.getGuestId(), wlanSession.getDevice().getMacAddress());
            if (guest == null) {
                throw new EAPControllerException("no guest record found for mac " + wlanSession.getDevice().getMacAddress());
            }
        }
        // Download and upload are copied from the guest at close time, so the stored counters are
        // the final totals.
        wlanSession.setLogoutTime(logoutTime);
        wlanSession.setDownload(guest.getDownload());
        wlanSession.setUpload(guest.getUpload());
        wlanSession.setLastUpdate(System.currentTimeMillis());

        // The session is saved before the controller disconnect. If the disconnect throws, the
        // caller's transaction decides whether the stored logout survives.
        dataService.getWlanSessionRepository().save(wlanSession);

        eapControllerBean.disconnect(siteName, wlanSession.getGuestId());
    }

    /**
     * Looks for the guest by id among the controller's guests for the device's MAC. A controller
     * error is logged and treated as "not found".
     */
    public Guest getGuestFor(WlanSession wlanSession) {
        try {
            for (Guest guest: eapControllerBean.guestList(wlanSession.getDevice().getPrincipal().getSite().getName(),
                    wlanSession.getDevice().getMacAddress())) {
                if (guest.getId().equals(wlanSession.getGuestId())) {
                    return guest;
                }
            }
        } catch (EAPControllerException e) {
            LOG.error("Failed to find guest", e);
        }
        return null;
    }

    public WlanSession getWlanSessionByGuestId(long siteId, String guestId) {
        List<WlanSession> sessions = dataService.getWlanSessionRepository()
                .findByIdDevicePrincipalSiteIdAndGuestId(siteId, guestId);
        if (sessions.isEmpty()) {
            return null;
        }
        // Several sessions with one guest id are only logged; the first is used.
        if (sessions.size() != 1) {
            LOG.warn("{} wlan sessions with guest id {}", sessions.size(), guestId);
        }
        return sessions.get(0);
    }

    /**
     * check if there is an existing WLAN session reusable by the user
     *
     * @param params user parameters
     * @return <code>true</code> if a session could be reused
     */
    public boolean useExistingSession(UserParameters params) {
        // A session is reused only when exactly one controller guest and stored session fit these
        // parameters. Any error just means "no reuse".
        try {
            List<Guest> guestList = eapControllerBean.guestList(params.getSite(), params.getClientMac());
            WlanSession foundSession = null;

            for (Guest guest: guestList) {
                if (match(params, guest)) {
                    List<WlanSession> sessions = dataService.getWlanSessionRepository()
                            .findByIdDevicePrincipalSiteIdAndGuestId(params.getSiteId(), guest.getId());
                    // A guest id with no stored session, or with several, is skipped as ambiguous.
                    if (sessions.size() == 1) {
                        WlanSession session = sessions.get(0);
                        if (match(params, session)) {
                            // A second candidate makes the choice ambiguous, so nothing is reused.
                            if (foundSession != null) {
                                return false;   // multiple options - give up
                            }
                            foundSession = session;
                        }
                    }
                }
            }
            if (foundSession == null) {
                return false;
            }

            // The session timeout becomes the user's validUntil, as performSignIn does for a new
            // session.
            CurrentUser.set(foundSession, foundSession.getSessionTimeout(), foundSession.getGuestId());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The stored session must be open, not yet expired, and match the client's IP address, MAC and
     * site.
     */
    private boolean match(UserParameters params, WlanSession session) {
        if (session.getLogoutTime() != null) {
            return false;
        }
        if (session.getSessionTimeout() <= System.currentTimeMillis()) {
            return false;
        }
        if (! params.getIpAddress().getHostAddress().equals(session.getDeviceIP())) {
            return false;
        }
        Device device = session.getDevice();
        if (! params.getClientMac().equals(device.getMacAddress())) {
            return false;
        }
        if (! Objects.equals(params.getSiteId(), device.getPrincipal().getSite().getId())) {
            return false;
        }

        return true;
    }

    /**
     * The controller guest must match the client's MAC, site name and SSID.
     */
    private boolean match(UserParameters params, Guest guest) {
        if (! params.getClientMac().equals(guest.getClientMac())) {
            return false;
        }
        if (! params.getSite().equals(guest.getSite())) {
            return false;
        }
        if (! params.getSsid().equals(guest.getSsidName())) {
            return false;
        }
        return true;
    }

    /**
     * hash the password for storage in the database
     *
     * @param password the cleartext password
     * @return the result of the hashing
     */
    public Result<String> hashPassword(String password) {
        // Always an ok Result; this never produces an error Result.
        return Result.ok(dataService.hashPassword(password));
    }



    /**
     * validate a password against the stored hash
     *
     * @param password cleartext password
     * @param pwHash stored hash from the database
     * @return <code>true</code> if the password is correct
     */
    public boolean validatePassword(String password, String pwHash) {
        return dataService.validatePassword(password, pwHash);
    }

    /**
     * Saved directly without a try/catch, so repository errors reach the caller.
     */
    public void saveDevice(Device device) {
        dataService.getDeviceRepository().save(device);
    }

    /**
     * Sum of closed session time and of open session time counted up to loginTime; a sum over no
     * sessions is null and counts as 0.
     */
    public long getTotalSessionTime(Principal principal, long loginTime) {
        WlanSessionRepository wlanSessionRepository = dataService.getWlanSessionRepository();
        Long closed = wlanSessionRepository.totalClosedSessionTime(principal);
        Long open = wlanSessionRepository.totalOpenSessionTime(principal, loginTime);
        return (closed == null ? 0L : closed) + (open == null ? 0L : open);
    }

    /**
     * closes open sessions that are no longer valid or whose idle device is unreachable
     */
    @Transactional
    public void closeUnusedSessions() {
        // Spring Data only allows a Stream result to be read inside an open transaction, which is
        // why the method is @Transactional. The try-with-resources closes the underlying cursor.
        try (Stream<WlanSession> sessions = dataService.getWlanSessionRepository().findOpenSessions()) {
            // Each session is handled separately, and controller errors are caught per session, so
            // one failing session does not stop the rest.
            sessions.forEach(session -> closeSessionIfUnused(session));
        }
    }

    private void closeSessionIfUnused(WlanSession session) {
        try {
            Device device = session.getDevice();
            Principal principal = device.getPrincipal();
            Guest guest = eapControllerBean.getGuest(principal.getSite().getName(), session.getGuestId(), device.getMacAddress());
            if (guest == null) {
                throw new EAPControllerException("no guest record found for mac " + device.getMacAddress());
            }

            // Three cases. An invalid guest is closed at its controller end time. Unchanged
            // traffic counters mean the device may be idle, so it is pinged. Changed counters are
            // copied and the session stays open.
            if (! guest.isValid()) {
                LOG.info("closing invalid session principal={} mac={}", principal.getLoginName(), device.getMacAddress());
                // The controller end time is in seconds and the stored logout time is in
                // milliseconds: an end of 1700 is recorded as 1700000.
                signOut(session, guest, guest.getEnd() * 1000L);
            } else if ((guest.getDownload() == session.getDownload()) && (guest.getUpload() == session.getUpload())) {
                // Unchanged counters alone do not close the session. Only a device that also fails
                // to answer the ping is signed out. A reachable one just gets its lastUpdate
                // refreshed.
                if (Ping.addr(session.getDeviceIP())) {    // is the device still reachable?
                    session.setLastUpdate(System.currentTimeMillis());
                    dataService.getWlanSessionRepository().save(session);
                } else {
                    LOG.info("closing dead session principal={} mac={}", principal.getLoginName(), device.getMacAddress());
                    signOut(session, guest, System.currentTimeMillis());
                }
            } else {
                session.setDownload(guest.getDownload());
                session.setUpload(guest.getUpload());
                session.setLastUpdate(System.currentTimeMillis());
                dataService.getWlanSessionRepository().save(session);
            }
        } catch (EAPControllerException e) {
            LOG.error("closing unused session " + session.toString(), e);
        }
    }

    /**
     * get the post-logout redirect URL for a site
     * @param siteId site id
     * @return the redirect URL
     */
    public String getPostLogoutUrl(long siteId) {
        return eapControllerBean.getRedirectUrl(siteId);
    }

    /**
     * getOne returns an uninitialised reference, enough to set as validatedBy without loading the
     * admin.
     */
    public Admin getAdminById(long adminId) {
        return dataService.getAdminRepository().getOne(adminId);
    }

    /**
     *
     * @param site site to find registration recipients for
     * @return a list of administrators to receive registration notifications
     */
    public List<Admin> findRegistrationRecipients(Site site) {
        return dataService.getAdminRepository().findBySiteAndDoNotify(site, true);
    }

    /**
     * send mail
     *
     * @param email email to send
     * @throws EmailException mail could not be sent
     */
    public void sendMail(Email email) throws EmailException {
        // Wraps IllegalStateException so callers only have to handle EmailException.
        try {
            mailService.sendMail(email);
        } catch (IllegalStateException e) {
            throw new EmailException(e);
        }
    }

    private static Sort.Order translateSortColumn(QuerySortOrder qso) {
        return new Sort.Order(translateDirection(qso.getDirection()), qso.getSorted());
    }

    private static Sort.Direction translateDirection(SortDirection sortDirection) {
        // Any direction other than ASCENDING sorts descending.
        return (sortDirection == SortDirection.ASCENDING) ? Sort.Direction.ASC: Sort.Direction.DESC;
    }

    /**
     * get all devices of a site
     *
     * @param siteId the site id
     * @return a list of all devices of the site or an empty list if none
     */
    public List<Device> getAllDevices(long siteId) {
        return dataService.getDeviceRepository().findAllByPrincipalSiteId(siteId);
    }

    /**
     * finds the user's info on the EAP controller of the device associated with the given IP address
     *
     * @param ipAddress the user's IP address
     * @return the login record and the corresponding guest record or null if that no active session for the IP is known
     */
    public Pair<WlanSession, Guest> findActiveSession(InetAddress ipAddress) {
        // Null is returned for a null address, no match, several matches (ambiguous), or no
        // controller guest record.
        if (ipAddress == null) {
            return null;
        }

        List<WlanSession> sessions = dataService.getWlanSessionRepository().findActiveByIp(ipAddress.getHostAddress());
        if (sessions.isEmpty()) {
            return null;    // session not found
        }
        if (sessions.size() > 1) {
            LOG.error("Multiple sessions with IP {}", ipAddress);
            return null;
        }
        WlanSession session = sessions.get(0);

        Guest guest = getGuestFor(session);
        if (guest == null) {
            return null;
        }

        return Pair.of(session, guest);
    }
}
