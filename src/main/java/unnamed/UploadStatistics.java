package unnamed;

/** 
 * statistics upload 
 */
  interface UploadStatistics {
    /** 
     * upload statistics
     */
    void upload(CacheStatisticsData statisticsDO);
}
