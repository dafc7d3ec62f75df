{
  "pmoCountries": ["JP", "US", "GB"],
  "Applications": [
    {
      "package": "com.draratro.motionshot",
      "platform": "iOS",
      "billingCountries": [],
      "versionCode": 40
    },
    {
      "package": "com.draratro.motionshot",
      "platform": "Android",
      "billingCountries": ["JP", "US", "GB", "DE", "FR"],
      "versionCode": 22
    }
  ]
}
